/*
 * Stand-in for the maker's websocket client library (com.obroro.apphostwsclient): the PBX
 * integrator's client of the guest center; events on /events-pbx.
 */
package com.obroro.apphostwsclient;

import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.commons.entity.websocket.JPBXCheckinTicket;
import com.obroro.apphost.commons.entity.websocket.JPBXCheckoutTicket;
import com.obroro.apphost.commons.entity.websocket.JPBXMailboxTicket;
import com.google.gson.JsonElement;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPBXWSClient extends AStompClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(JPBXWSClient.class);

    private volatile EPBXType pbxType;
    private Consumer<JPBXCheckinTicket> onPbxCheckin;
    private Consumer<JPBXCheckoutTicket> onPbxCheckout;
    private Consumer<JPBXMailboxTicket> onPbxMailbox;
    private Consumer<JPBXCheckoutTicket> onPbxExcludedRoom;

    public JPBXWSClient(String appHostHost, EPBXType pbxType, String typeUser) {
        super(appHostHost, typeUser, "/events-pbx");
        this.pbxType = pbxType;
    }

    /** Connects as the given PBX type; with enabled false (integration off) it does not connect. */
    public void connect(EPBXType pbxType, boolean enabled) {
        this.pbxType = pbxType;
        if (!enabled) {
            LOGGER.info("Integração com o AppHost desativada: sem conexão websocket");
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

    public void setOnPbxCheckinListener(Consumer<JPBXCheckinTicket> listener) {
        this.onPbxCheckin = listener;
    }

    public void setOnPbxCheckoutListener(Consumer<JPBXCheckoutTicket> listener) {
        this.onPbxCheckout = listener;
    }

    public void setOnPbxMailboxListener(Consumer<JPBXMailboxTicket> listener) {
        this.onPbxMailbox = listener;
    }

    public void setOnPbxExcludedRoomListener(Consumer<JPBXCheckoutTicket> listener) {
        this.onPbxExcludedRoom = listener;
    }

    @Override
    protected String[] systemHeader() {
        return new String[]{"pbx", pbxType == null ? null : pbxType.name()};
    }

    @Override
    protected void dispatch(String name, JsonElement payload) {
        switch (name) {
            case "PBX_CHECKIN":
                deliver(onPbxCheckin, payload, JPBXCheckinTicket.class);
                break;
            case "PBX_CHECKOUT":
                deliver(onPbxCheckout, payload, JPBXCheckoutTicket.class);
                break;
            case "PBX_MAILBOX":
                deliver(onPbxMailbox, payload, JPBXMailboxTicket.class);
                break;
            case "EXCLUDED_ROOM":
                deliver(onPbxExcludedRoom, payload, JPBXCheckoutTicket.class);
                break;
            default:
                LOGGER.debug("Evento {} ignorado", name);
        }
    }
}
