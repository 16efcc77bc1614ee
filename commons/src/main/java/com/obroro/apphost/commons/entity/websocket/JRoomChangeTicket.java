/*
 * Describes moving a guest from one room to another, with a reason and the hosting data. The base
 * room number is taken from the source room, or is null when there is none.
 */
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.dto.JHostingDto;

/**
 * Troca de quarto do hóspede: quarto de origem, de destino, motivo e dados da hospedagem.
 */
public class JRoomChangeTicket extends JBaseTicket {

    private JRoom source;
    /**
     * The base ticket never reads this room; its number appears only in toString.
     */
    private JRoom destination;
    private String reason;
    private JHostingDto hostingDto;

    public JRoomChangeTicket() {
    }

    public JRoomChangeTicket(JRoom source, JRoom destination, String reason, JHostingDto hostingDto) {
        this.source = source;
        this.destination = destination;
        this.reason = reason;
        this.hostingDto = hostingDto;
        setRoomNumber(source == null ? null : source.getNumber());
    }

    public JRoom getSource() {
        return source;
    }

    public JRoom getDestination() {
        return destination;
    }

    public String getReason() {
        return reason;
    }

    public JHostingDto getHostingDto() {
        return hostingDto;
    }

    @Override
    public String toString() {
        // Each room is printed by its number, and a missing room prints as null, so toString never
        // dereferences a null room.
        return "JRoomChangeTicket{source=" + (source == null ? null : source.getNumber())
                + ", destination=" + (destination == null ? null : destination.getNumber())
                + ", reason=" + reason + ", hostingDto=" + hostingDto + '}';
    }
}
