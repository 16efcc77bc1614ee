/*
 * Wraps an updated room and copies its number into the base ticket; unlike the other room tickets,
 * toString prints the whole room object.
 */
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JRoom;

/**
 * Atualização dos dados de um quarto, enviada ao To.Do.
 */
public class JRoomUpdateTicket extends JBaseTicket {

    private JRoom room;

    public JRoomUpdateTicket() {
    }

    public JRoomUpdateTicket(JRoom room) {
        this.room = room;
        setRoomNumber(room == null ? null : room.getNumber());
    }

    public JRoom getRoom() {
        return room;
    }

    @Override
    public String toString() {
        return "JRoomUpdateTicket{room=" + room + '}';
    }
}
