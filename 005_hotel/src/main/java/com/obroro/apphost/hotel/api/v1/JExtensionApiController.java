/*
 * Serves GET /api/v1/extensions, which returns the extensions matching two optional query
 * parameters as a list with status 200.
 */
package com.obroro.apphost.hotel.api.v1;

import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.database.criteria.AExtensionCriteria;
import com.obroro.apphost.database.service.JExtensionService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/extensions")
public class JExtensionApiController {

	private Logger log = Logger.getLogger(JExtensionApiController.class);
	
	@Autowired private JExtensionService extensionService;
	
	@GetMapping
	public ResponseEntity<List<JExtension>> list(String number, Boolean freeExtension, HttpServletRequest req) {
		JCriteria criteria = JCriteria.of(AExtensionCriteria.EXTENSION_NUMBER_CONTAINS, number)
				.put(AExtensionCriteria.FREE_EXTENSION, freeExtension);
		return ResponseEntity.ok(extensionService.readByCriteria(criteria));
	}
}
