/*
 * Exposes two settings over REST. The first is the banned tags list, kept as one JSON property.
 * The second is the recording-cleanup configuration, which is read and saved through its own
 * service after that service's checks. The class is marked as a plain controller, but every
 * handler returns a ResponseEntity, whose body Spring writes as the response.
 */
package com.obroro.apphost.record.controller;

import com.google.gson.Gson;
import com.obroro.apphost.record.dto.JCleanRecordingConfigDto;
import com.obroro.apphost.record.entity.JProperty;
import com.obroro.apphost.record.enums.EProperty;
import com.obroro.apphost.record.services.ICleanRecordingService;
import com.obroro.apphost.record.services.IPropertyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    private static final Logger LOGGER = LoggerFactory.getLogger(JPropertyController.class);

    @Autowired
    private IPropertyService service;

    @Autowired
    private ICleanRecordingService cleanRecordingService;

    @GetMapping("/config/banned")
    public ResponseEntity<List<String>> findBannedRoles() {
        List<String> list = new ArrayList<>();
        list.addAll(this.service.findBannedTags());
        return ResponseEntity.status(HttpStatus.OK).body(list);
    }

    @PutMapping("/config/banned")
    public ResponseEntity<?> findBannedRoles(@RequestBody List<String> tags) {
        // The whole tag list replaces the stored value as a JSON array string; for example, tags a
        // and b are stored as the text ["a","b"]. The reply is 200 with an empty body.
        service.save(new JProperty(EProperty.BANNED_TAGS, new Gson().toJson(tags)));
        return ResponseEntity.status(HttpStatus.OK).build();
    }

    @GetMapping(value = "/config/clean-recording")
    public ResponseEntity<JCleanRecordingConfigDto> getConfig() {
        LOGGER.info("Get backup configuration");
        return ResponseEntity.status(HttpStatus.OK).body(cleanRecordingService.get());
    }

    @PostMapping(value = "/config/clean-recording")
    public ResponseEntity<?> saveConfig(@Valid @RequestBody JCleanRecordingConfigDto dto) {

        LOGGER.info("Post backup configuration");

        Map<String, String> errors = cleanRecordingService.verifyCleanRecording(dto);

        // An empty error map means the checks passed, and the saved config is returned with 200.
        // Otherwise the map is sent back with 400 and nothing is saved.
        if (errors.isEmpty())
            return ResponseEntity.status(HttpStatus.OK).body(cleanRecordingService.save(dto));
        else
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(errors);
    }

}
