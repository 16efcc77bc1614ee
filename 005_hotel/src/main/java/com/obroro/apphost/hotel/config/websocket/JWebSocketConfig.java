/*
 * Configures Spring STOMP messaging over WebSocket with the in-memory simple broker, and replaces
 * the default sub-protocol handler with JWebSocketConnectionHandler.
 */
package com.obroro.apphost.hotel.config.websocket;

import com.obroro.apphost.hotel.service.websocket.JWebSocketConnectionHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.messaging.support.AbstractSubscribableChannel;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.DelegatingWebSocketMessageBrokerConfiguration;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;

/**
 * Servidor STOMP dos integradores: endpoint /apphostWS, tópicos /events (PMS), /events-pbx (PBX)
 * e /events-todo (ToDo); as respostas dos clientes chegam em /app/events/response.
 * O JWebSocketConnectionHandler registra cada sessão aberta no JSessionService.
 */
@Configuration
public class JWebSocketConfig extends DelegatingWebSocketMessageBrokerConfiguration {

	@Override
	protected void registerStompEndpoints(StompEndpointRegistry registry) {
		// setAllowedOriginPatterns accepts wildcard patterns, unlike setAllowedOrigins; "*" admits
		// every origin.
		registry.addEndpoint("/apphostWS").setAllowedOriginPatterns("*");
		// The superclass call lets the delegating configurers add their own endpoints too.
		super.registerStompEndpoints(registry);
	}

	@Override
	protected void configureMessageBroker(MessageBrokerRegistry registry) {
		registry.enableSimpleBroker("/events", "/events-pbx", "/events-todo");
		// Client sends under /app go to message-mapping methods with the prefix removed, not
		// straight to the broker.
		registry.setApplicationDestinationPrefixes("/app");
		super.configureMessageBroker(registry);
	}

	/**
	 * Declaring this override as a bean replaces Spring's default handler, built on the inbound
	 * and outbound channels that Spring passes in.
	 */
	@Bean
	@Override
	public WebSocketHandler subProtocolWebSocketHandler(AbstractSubscribableChannel clientInboundChannel,
			AbstractSubscribableChannel clientOutboundChannel) {
		return new JWebSocketConnectionHandler(clientInboundChannel, clientOutboundChannel);
	}
}
