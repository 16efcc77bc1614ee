/*
 * Immutable event that carries only the error text passed to its constructor.
 */
package com.obroro.apphost.flux.event.manager;

/**
 * A failed Flux API call, with its message.
 */
public class JErrorEvent extends JManagerEvent {

	private final String message;

	public JErrorEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
