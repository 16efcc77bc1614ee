/*
 * Stand-in for the maker's websocket client library (com.obroro.apphostwsclient): the PMS
 * integrator's client of the guest center; events on /events.
 */
package com.obroro.apphostwsclient;

import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.entity.websocket.JAlarmClockTicket;
import com.obroro.apphost.commons.entity.websocket.JChargingTicket;
import com.obroro.apphost.commons.entity.websocket.JMinibarTicket;
import com.obroro.apphost.commons.entity.websocket.JRoomNote;
import com.obroro.apphost.commons.entity.websocket.JRoomStatusTicket;
import com.obroro.apphostwsclient.listeners.JPMSEventListener;
import com.obroro.apphostwsclient.listeners.OnConnectionListener;
import com.google.gson.JsonElement;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPMSWSClient extends AStompClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(JPMSWSClient.class);

    private final EPMS pms;
    private final OnConnectionListener connectionListener;
    private JPMSEventListener.AlarmClockEventListener onAlarmClock;
    private JPMSEventListener.MinibarEventListener onMinibar;
    private JPMSEventListener.NewChargingReceivedListener onNewChargingReceived;
    private JPMSEventListener.RoomNoteEventListener onRoomNote;
    private JPMSEventListener.RoomStatusEventListener onRoomStatus;

    public JPMSWSClient(String appHostHost, EPMS pms, OnConnectionListener connectionListener, String typeUser) {
        super(appHostHost, typeUser, "/events");
        this.pms = pms;
        this.connectionListener = connectionListener;
    }

    /**
     * Connects and waits for the guest center; when it cannot be reached the failure is logged and
     * the connection is tried again every 10 s.
     */
    public void connect() throws InterruptedException, ExecutionException {
        open();
    }

    public void disconnect() {
        close(false);
    }

    public void setOnAlarmClockListener(JPMSEventListener.AlarmClockEventListener listener) {
        this.onAlarmClock = listener;
    }

    public void setOnMinibarListener(JPMSEventListener.MinibarEventListener listener) {
        this.onMinibar = listener;
    }

    public void setOnNewChargingReceivedListener(JPMSEventListener.NewChargingReceivedListener listener) {
        this.onNewChargingReceived = listener;
    }

    public void setOnRoomNoteListener(JPMSEventListener.RoomNoteEventListener listener) {
        this.onRoomNote = listener;
    }

    public void setOnRoomStatusListener(JPMSEventListener.RoomStatusEventListener listener) {
        this.onRoomStatus = listener;
    }

    @Override
    protected String[] systemHeader() {
        return new String[]{"pms", pms == null ? null : pms.name()};
    }

    @Override
    protected void connected() {
        if (connectionListener != null) {
            connectionListener.onConnected();
        }
    }

    @Override
    protected void dispatch(String name, JsonElement payload) {
        switch (name) {
            case "CHARGING":
                deliver(onNewChargingReceived == null ? null : onNewChargingReceived::action, payload, JChargingTicket.class);
                break;
            case "ROOM_STATUS":
                deliver(onRoomStatus == null ? null : onRoomStatus::action, payload, JRoomStatusTicket.class);
                break;
            case "MINIBAR":
                deliver(onMinibar == null ? null : onMinibar::action, payload, JMinibarTicket.class);
                break;
            case "ALARM_CLOCK":
                deliver(onAlarmClock == null ? null : onAlarmClock::action, payload, JAlarmClockTicket.class);
                break;
            case "ROOM_NOTE":
                deliver(onRoomNote == null ? null : onRoomNote::action, payload, JRoomNote.class);
                break;
            default:
                LOGGER.debug("Evento {} ignorado", name);
        }
    }
}
