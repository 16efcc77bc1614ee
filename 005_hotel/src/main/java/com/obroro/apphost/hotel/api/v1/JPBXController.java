/*
 * Receives call detail records and extension lists from the PBX over POST under /api/v1/pbx. Each
 * CDR is converted from its DTO and has its source replaced by a room number when one exists. It
 * is then stored, passed to the PMS billing component and published as a billing WebSocket event
 * through JPMSEmmiter. /cdr does this within the request and answers 400 with the exception
 * message on failure, while /cdr/flux hands the DTO to a TaskScheduler and answers OK at once.
 */
package com.obroro.apphost.hotel.api.v1;

import com.obroro.apphost.commons.entity.JCDR;
import com.obroro.apphost.commons.entity.JExtensionList;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.dto.JCDRDto;
import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.commons.util.JConvertEntityDtoToEntity;
import com.obroro.apphost.database.service.JCDRService;
import com.obroro.apphost.database.service.JExtensionService;
import com.obroro.apphost.database.service.JRoomService;
import com.obroro.apphost.hotel.charging.IPMSBilling;
import com.obroro.apphost.hotel.service.JPMSEmmiter;
import com.obroro.apphost.hotel.service.JResponse;

import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value="/api/v1/pbx")
public class JPBXController {
	
	private Logger log = Logger.getLogger(JPBXController.class);
	
	@Autowired private JCDRService cdrService;
	@Autowired private JPMSEmmiter emmiter;
	@Autowired private IPMSBilling tarifadorPMS;
	@Autowired private JExtensionService extensionService;
	@Autowired private JRoomService roomService;

	@Autowired
	private TaskScheduler cdrFluxScheduler;
	
	@PostMapping(value="/cdr")
	public ResponseEntity<?> createCdr(@RequestBody JCDRDto cdrDto) {
		try {
			log.debug("CDRDTO: " + cdrDto.toString());
			JCDR cdr = JConvertEntityDtoToEntity.cdrDtoToCdr(cdrDto);
			
			// The source extension is replaced by its room number when one exists
			JRoom room = roomService.readRoomByExtension(cdr.getSource());
			cdr.setSource(room != null ? room.getNumber() : cdr.getSource());
			log.debug(cdr);
			
			// Storing comes before billing and the event. If tarifa or emmit throws, the CDR is
			// already stored while the caller receives 400.
			cdrService.create(cdr);
			tarifadorPMS.tarifa(cdr);
			log.debug("CDR: "+cdr.toString());
			JWebSocketEvent event = JWebSocketEvent.billingEvent(cdr);
			emmiter.emmit(event);
		} catch (Exception e) {
			log.error("",e);
			return new ResponseEntity<JResponse>(new JResponse(e.getMessage()),HttpStatus.BAD_REQUEST);
		}
		
		return ResponseEntity.ok(new JResponse("OK"));
	}

	@PostMapping(value="/cdr/flux")
	public ResponseEntity<?> createCdrFlux(@RequestBody JCDRDto cdrDto) {
		// Scheduling at the current Date runs the task as soon as the scheduler can. The reply is
		// OK regardless of how processing turns out, since exceptions inside the task never reach
		// this method.
		cdrFluxScheduler.schedule(new JEmmiterCDRFlux(cdrDto), new Date());
		return ResponseEntity.ok(new JResponse("OK"));
	}
	
	@PostMapping(value="/extension")
	public ResponseEntity<?> createExtension(@RequestBody JExtensionList extensions) {
		// Extensions are saved one at a time in list order through the service.
		extensions.getExtensions().forEach(extensionService::save);
		return ResponseEntity.ok(new JResponse("OK"));
	}
	
	/**
	 * A non-static inner class, so run can use the controller's injected services and logger.
	 */
	private class JEmmiterCDRFlux implements Runnable {

		private JCDRDto cdrDto;
		
		public JEmmiterCDRFlux(JCDRDto cdrDto) {
			this.cdrDto = cdrDto;
		}
		
		@Override
		public void run() {
			log.trace("========================== EMMITER CDR FLUX ===============================");
			// This path uses cdrDtoFluxToCdrSrcByDst rather than the conversion in createCdr. The
			// remaining steps mirror createCdr but without a try/catch.
			JCDR cdr = JConvertEntityDtoToEntity.cdrDtoFluxToCdrSrcByDst(cdrDto);
			
			JRoom room = roomService.readRoomByExtension(cdr.getSource());
			cdr.setSource(room != null ? room.getNumber() : cdr.getSource());
			log.debug(cdr);
					
			cdrService.create(cdr);
			tarifadorPMS.tarifa(cdr);
			
			JWebSocketEvent event = JWebSocketEvent.billingEvent(cdr);
			emmiter.emmit(event);
			log.trace("=============================================================================");
		}
		
	}
 
}
