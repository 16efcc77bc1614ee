/*
 * Extends Spring's sub-protocol WebSocket handler so that every new connection is logged and
 * registered with JSessionService before normal sub-protocol handling starts, and exposes that
 * service through a getter.
 */
package com.obroro.apphost.hotel.service.websocket;

import com.obroro.apphost.hotel.service.JSessionService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.SubscribableChannel;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.messaging.SubProtocolWebSocketHandler;

public class JWebSocketConnectionHandler extends SubProtocolWebSocketHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(JWebSocketConnectionHandler.class);

	@Autowired
	private JSessionService sessionHandler;

	public JWebSocketConnectionHandler(MessageChannel clientInboundChannel, SubscribableChannel clientOutboundChannel) {
        super(clientInboundChannel, clientOutboundChannel);
    }

	@Override
	public void afterConnectionEstablished(WebSocketSession session) throws Exception {
		String id = session.getId();
		// getHostName on the remote address may trigger a reverse name lookup, so this step can
		// take time during connect.
		String host = session.getRemoteAddress().getHostName();
		LOGGER.info("New websocket connection was established. " + id + " host: " + host);
		// Registration happens before the superclass call, so the session service already holds
		// the session when sub-protocol processing begins.
		sessionHandler.register(session);
		super.afterConnectionEstablished(session);
	}

	public JSessionService getSessionHandler() {
		return sessionHandler;
	}
}
