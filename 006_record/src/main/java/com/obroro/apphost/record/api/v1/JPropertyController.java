/*
 * Serves settings read and written through services: the banned-tag list, stored as a property,
 * and the configuration for cleaning old recordings. Each handler delegates to its service and
 * wraps the result in a 200 response.
 */
package com.obroro.apphost.record.api.v1;

import com.google.gson.Gson;
import com.obroro.apphost.record.dto.JCleanRecordingConfigDTO;
import com.obroro.apphost.record.entity.JProperty;
import com.obroro.apphost.record.enums.EProperty;
import com.obroro.apphost.record.services.ICleanRecordingService;
import com.obroro.apphost.record.services.IPropertyService;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/api/v1")
public class JPropertyController {

	private final static Logger LOGGER = LoggerFactory.getLogger(JPropertyController.class);

	@Autowired
	private IPropertyService service;
	
	@Autowired
	private ICleanRecordingService cleanRecordingService;

	@GetMapping("/config/banned")
	public ResponseEntity<List<String>> findBannedRoles() {
		List<String> list = new ArrayList<>();
		// The tags are copied into a fresh list before they are returned.
		list.addAll(service.findBannedTags());
		return ResponseEntity.status(HttpStatus.OK).body(list);
	}

	@PutMapping("/config/banned")
	public ResponseEntity<?> findBannedRoles(@RequestBody List<String> tags) {
		// The whole list is stored as one JSON text value under BANNED_TAGS; for example,
		// ["vip","test"] is saved as that text.
		service.save(new JProperty(EProperty.BANNED_TAGS, new Gson().toJson(tags)));
		return ResponseEntity.status(HttpStatus.OK).build();
	}
	
	@GetMapping("/config/clean-recording")
	public ResponseEntity<JCleanRecordingConfigDTO> getConfig() {
		LOGGER.info("Get clean old recordings configuration");
		return ResponseEntity.status(HttpStatus.OK).body(cleanRecordingService.get());
	}
	
	@PostMapping("/config/clean-recording")
	public ResponseEntity<?> saveConfig(@Valid @RequestBody JCleanRecordingConfigDTO dto) {
		LOGGER.info("Post clean old recordings configuration");
		// The body is whatever the clean-recording service returns from the save.
		return ResponseEntity.status(HttpStatus.OK).body(cleanRecordingService.save(dto));
	}
}
