/*
 * Tells a PBX to check out one extension, carrying the extension number and the room.
 * fromExtension reads the number from a JExtension, which must not be null.
 */
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JExtension;

/**
 * Checkout de um ramal no PBX (também usado quando o quarto do ramal é excluído).
 */
public class JPBXCheckoutTicket extends JBaseTicket {

    private String extension;

    public JPBXCheckoutTicket() {
    }

    /**
     * The room number is stored unchanged, null included.
     */
    public JPBXCheckoutTicket(String extensionNumber, String roomNumber) {
        this.extension = extensionNumber;
        setRoomNumber(roomNumber);
    }

    public static JPBXCheckoutTicket fromExtension(JExtension extension, String roomNumber) {
        return new JPBXCheckoutTicket(extension.getExtensionNumber(), roomNumber);
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        return "JPBXCheckoutTicket{extension=" + extension + ", room=" + getRoomNumber() + '}';
    }
}
