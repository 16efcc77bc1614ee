/*
 * Holds only the timestamp a websocket client echoes back, which ties the confirmation to one
 * event.
 */
package com.obroro.apphost.commons.entity.websocket;

/**
 * Confirmação de um cliente do websocket: devolve o {@code timestamp} do evento recebido.
 */
public class JWSResponse {

    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
