/*
 * Reads and writes named configuration properties under /api/v1/properties through
 * JPropertyService. Property names are EPropertyName constants: Spring converts path variables to
 * them, and /keys lists all of them. Updates save a JProperty under a name taken from the path or
 * fixed by the endpoint. The PMS connection flag also pushes a pmsConnectionEvent over WebSocket,
 * and the PMS and PBX type endpoints map path text through the enums' getEnum before storing the
 * constant's name.
 */
package com.obroro.apphost.hotel.api.v1;

import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.hotel.service.JPMSEmmiter;
import com.obroro.apphost.hotel.service.JResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/properties")
public class JPropertyApi {

	@Autowired private JPropertyService propertyService; 
	@Autowired private JPMSEmmiter emmiter;
	
	@GetMapping
	public ResponseEntity getProperties() {
		return ResponseEntity.ok(propertyService.readAll());
	}
	
	@GetMapping("/keys")
	public EPropertyName[] getKeys() {
		return EPropertyName.values();
	}
	
	@GetMapping("/{name}")
	public ResponseEntity getByName(@PathVariable("name") EPropertyName name) {
		return ResponseEntity.ok(propertyService.readByName(name));
	}
	
	@PutMapping("/{name}")
	public ResponseEntity<?> updateProperty(@PathVariable("name") EPropertyName name,@RequestBody JProperty property) {
		 // The name from the path overrides any name sent in the body.
		 property.setName(name);
		 propertyService.save(property);
		 return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}

	/**
	 * A PUT to this literal path is matched in preference to the /{name} pattern. That request
	 * therefore also emits the connection event instead of only saving.
	 */
	@PutMapping("/PMS_IS_CONNECTED_INTO_INTEGRATOR")
	public ResponseEntity<?> updateProperty(@RequestBody JProperty property) {
		property.setName(EPropertyName.PMS_IS_CONNECTED_INTO_INTEGRATOR);
		propertyService.save(property);
		// The event carries the value read back from the service after saving, not the value in
		// the request body.
		this.emmiter.emmit(JWebSocketEvent.pmsConnectionEvent(this.propertyService.pmsIsConnectedIntoIntegrator()));
		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}
	
	@PutMapping("/{pmsType}/type-pms")
	public ResponseEntity<?> updateTypePMS(@PathVariable String pmsType) {
		// The stored value is the name() of the constant returned by getEnum, not the raw path
		// text.
		EPMS pms = EPMS.getEnum(pmsType);
		propertyService.save(JProperty.of(EPropertyName.PMS, pms.name()));
		return ResponseEntity.ok(new JResponse("Tipo PMS atualizado no servidor!", ""));
	}
	
	@PutMapping("/{pbxType}/type-pbx")
	public ResponseEntity<?> updateTypePBX(@PathVariable String pbxType) {
		
		EPBXType pbx = EPBXType.getEnum(pbxType);
		propertyService.save(JProperty.of(EPropertyName.PBX_TYPE, pbx.name()));
		return ResponseEntity.ok(new JResponse("Tipo PBX atualizado no servidor!", ""));
	}
	
	@PostMapping("/{displayname}/display")
	public ResponseEntity<?> settingsDisplayName(@PathVariable String displayname) {
		// The display name is stored exactly as the path segment arrives.
		propertyService.save(JProperty.of(EPropertyName.SETTINGS_DISPLAY_NAME, displayname));
		return ResponseEntity.ok(new JResponse("Configurado displayname",""));
	}


	
}
