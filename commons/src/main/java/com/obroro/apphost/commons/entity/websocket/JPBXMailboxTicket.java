/*
 * Reports a count of new voicemail messages for an extension, holding the whole JExtension rather
 * than just its number. Neither constructor sets the base room number, so it stays null.
 */
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JExtension;

/**
 * Mensagens novas na caixa postal de um ramal. O ramal é o primeiro campo: o JSON do ticket
 * começa com {@code {"extension"}.
 */
public class JPBXMailboxTicket extends JBaseTicket {

    private JExtension extension;
    private int newMessages;

    public JPBXMailboxTicket() {
    }

    public JPBXMailboxTicket(JExtension extension, int newMessages) {
        this.extension = extension;
        this.newMessages = newMessages;
    }

    public JExtension getExtension() {
        return extension;
    }

    public int getNewMessages() {
        return newMessages;
    }

    @Override
    public String toString() {
        // Prints only the extension number, or null when there is no extension.
        return "JPBXMailboxTicket{extension=" + (extension == null ? null : extension.getExtensionNumber())
                + ", newMessages=" + newMessages + '}';
    }
}
