/*
 * Stand-in for the maker's websocket client library (com.obroro.apphostwsclient): listeners of the
 * events the guest center sends to the PMS integrator on /events.
 */
package com.obroro.apphostwsclient.listeners;

import com.obroro.apphost.commons.entity.websocket.JAlarmClockTicket;
import com.obroro.apphost.commons.entity.websocket.JChargingTicket;
import com.obroro.apphost.commons.entity.websocket.JMinibarTicket;
import com.obroro.apphost.commons.entity.websocket.JRoomNote;
import com.obroro.apphost.commons.entity.websocket.JRoomStatusTicket;

public interface JPMSEventListener<T> {

    void action(T ticket);

    interface AlarmClockEventListener extends JPMSEventListener<JAlarmClockTicket> {
    }

    interface MinibarEventListener extends JPMSEventListener<JMinibarTicket> {
    }

    interface NewChargingReceivedListener extends JPMSEventListener<JChargingTicket> {
    }

    interface RoomNoteEventListener extends JPMSEventListener<JRoomNote> {
    }

    interface RoomStatusEventListener extends JPMSEventListener<JRoomStatusTicket> {
    }
}
