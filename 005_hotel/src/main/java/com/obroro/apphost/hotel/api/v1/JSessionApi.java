/*
 * Lets clients list and close WebSocket sessions over REST under /api/v1/ws-sessions, and receives
 * client acknowledgements sent to /events/response. Listing and closing delegate to
 * JSessionService. An acknowledgement deletes the buffered event matching its timestamp and the
 * sender's session id through JWebSocketEventService.
 */
package com.obroro.apphost.hotel.api.v1;

import com.obroro.apphost.commons.entity.websocket.JWSResponse;
import com.obroro.apphost.database.service.JWebSocketEventService;
import com.obroro.apphost.hotel.service.JSessionService;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/ws-sessions")
public class JSessionApi {
	
	private Logger log = Logger.getLogger(JSessionApi.class);

	@Autowired
	private JSessionService sessionService;
	
	@Autowired private JWebSocketEventService bufferRepository;
	
	@GetMapping
	public ResponseEntity getSessions() {
		return ResponseEntity.ok(sessionService.getSessions());
	}
	
	@DeleteMapping("/{sessionId}")
	public ResponseEntity closeSession(@PathVariable String sessionId) throws IOException {
		// Closing answers 204 with no body. An IOException from disconnectSession propagates to
		// Spring instead of being handled here.
		sessionService.disconnectSession(sessionId);
		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}
	
	@MessageMapping("/events/response")
	public void response(@Payload JWSResponse response, SimpMessageHeaderAccessor headerAccessor) {
		// The session id comes from the message headers, not the payload, so the deletion is keyed
		// by both the event's timestamp and the acknowledging session.
		bufferRepository.deleteBuffer(response.getTimestamp(), headerAccessor.getSessionId());
		log.debug("Client "+headerAccessor.getSessionId()+" respondeu com a mensagem: " + response);
	}
}
