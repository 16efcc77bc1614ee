/*
 * Pairs a room with the hosting data for a check-in or a guest update. The constructor takes the
 * room number from the room and leaves it null when the room is null.
 */
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.dto.JHostingDto;

/**
 * Checkin (ou alteração dos dados do hóspede) de um quarto, enviado ao To.Do.
 */
public class JCheckinTicket extends JBaseTicket {

    private JRoom room;
    private JHostingDto hosting;

    public JCheckinTicket() {
    }

    public JCheckinTicket(JRoom room, JHostingDto hosting) {
        this.room = room;
        this.hosting = hosting;
        setRoomNumber(room == null ? null : room.getNumber());
    }

    public JRoom getRoom() {
        return room;
    }

    public JHostingDto getHosting() {
        return hosting;
    }

    @Override
    public String toString() {
        // Prints only the room number, not the whole room.
        return "JCheckinTicket{room=" + getRoomNumber() + ", hosting=" + hosting + '}';
    }
}
