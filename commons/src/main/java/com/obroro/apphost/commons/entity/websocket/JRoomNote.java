/*
 * A free-text note tied to a room, filled through setters after the no-argument constructor.
 */
package com.obroro.apphost.commons.entity.websocket;

/**
 * Observação de um quarto enviada ao PMS.
 */
public class JRoomNote extends JBaseTicket {

    private String note;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        return "JRoomNote{room=" + getRoomNumber() + ", note=" + note + '}';
    }
}
