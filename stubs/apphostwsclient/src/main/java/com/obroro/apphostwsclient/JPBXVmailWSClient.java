/*
 * Stand-in for the maker's websocket client library (com.obroro.apphostwsclient): the PBX
 * integrator's voicemail client; takes only the mailbox events of /events-pbx.
 */
package com.obroro.apphostwsclient;

import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.commons.entity.websocket.JPBXMailboxTicket;
import com.google.gson.JsonElement;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPBXVmailWSClient extends AStompClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(JPBXVmailWSClient.class);

    private volatile EPBXType pbxType;
    private Consumer<JPBXMailboxTicket> onPbxMailbox;

    public JPBXVmailWSClient(String appHostHost, EPBXType pbxType, String typeUser) {
        super(appHostHost, typeUser, "/events-pbx");
        this.pbxType = pbxType;
    }

    /** Connects as the given PBX type; with isIntegrationVoicemail false it does not connect. */
    public void connect(EPBXType pbxType, boolean isIntegrationVoicemail) {
        this.pbxType = pbxType;
        if (!isIntegrationVoicemail) {
            LOGGER.info("Integração de correio de voz desativada: sem conexão websocket");
            return;
        }
        try {
            open();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    public void disconnect(boolean reconnect) {
        close(reconnect);
    }

    public void setOnPbxMailboxListener(Consumer<JPBXMailboxTicket> listener) {
        this.onPbxMailbox = listener;
    }

    @Override
    protected String[] systemHeader() {
        return new String[]{"pbx", pbxType == null ? null : pbxType.name()};
    }

    @Override
    protected void dispatch(String name, JsonElement payload) {
        if ("PBX_MAILBOX".equals(name)) {
            deliver(onPbxMailbox, payload, JPBXMailboxTicket.class);
        }
    }
}
