/*
 * Carries only whether the PMS link is up; the room number inherited from the base ticket is never
 * set here.
 */
package com.obroro.apphost.commons.entity.websocket;

/**
 * Estado da conexão do integrador com o PMS.
 */
public class JPMSConnectionStatus extends JBaseTicket {

    private boolean connected;

    public JPMSConnectionStatus() {
    }

    public JPMSConnectionStatus(boolean isConnected) {
        this.connected = isConnected;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public String toString() {
        return "JPMSConnectionStatus{connected=" + connected + '}';
    }
}
