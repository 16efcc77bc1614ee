/*
 * Wraps the room being checked out and copies its number into the base ticket, or null when no
 * room is given.
 */
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JRoom;

/**
 * Checkout de um quarto, enviado ao To.Do.
 */
public class JCheckoutTicket extends JBaseTicket {

    private JRoom room;

    public JCheckoutTicket() {
    }

    public JCheckoutTicket(JRoom room) {
        this.room = room;
        setRoomNumber(room == null ? null : room.getNumber());
    }

    public JRoom getRoom() {
        return room;
    }

    @Override
    public String toString() {
        return "JCheckoutTicket{room=" + getRoomNumber() + '}';
    }
}
