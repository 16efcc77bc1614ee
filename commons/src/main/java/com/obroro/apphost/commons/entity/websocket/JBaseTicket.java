/*
 * Gives every ticket a room number. Subclasses set it in their constructors or factories, and it
 * stays null when they don't.
 */
package com.obroro.apphost.commons.entity.websocket;

/**
 * Conteúdo ({@code payload}) de um {@link JWebSocketEvent}. Todo ticket se refere a um quarto.
 */
public abstract class JBaseTicket {

    private String roomNumber;

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }
}
