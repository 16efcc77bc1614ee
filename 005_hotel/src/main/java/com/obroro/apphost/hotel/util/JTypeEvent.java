/*
 * Maps an EEvent to the EIntegrationLog category under which it is recorded, through one static
 * switch.
 */
package com.obroro.apphost.hotel.util;

import com.obroro.apphost.commons.entity.enums.EEvent;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;

public class JTypeEvent {

    public static EIntegrationLog getETypeEvent(EEvent name) {
        // A null event throws NullPointerException at the switch, as any switch on an enum does.
        switch (name) {

            case CHARGING:
                return EIntegrationLog.CHARGING;
            case MINIBAR:
                return EIntegrationLog.MINIBAR;
            case ALARM_CLOCK:
                return EIntegrationLog.ALARM_PBX;
            case ROOM_STATUS:
                return EIntegrationLog.ROOM_STATUS;
            // The PBX_ and plain forms share a category, e.g. PBX_CHECKIN and CHECKIN both give
            // CHECKIN, and ROOM_UPDATE likewise shares ROOM_STATUS.
            case PBX_CHECKIN:
            case CHECKIN:
                return EIntegrationLog.CHECKIN;
            case PBX_CHECKOUT:
            case CHECKOUT:
                return EIntegrationLog.CHECKOUT;
            // PBX_MAILBOX is recorded as EXCLUDED_MAILBOX.
            case PBX_MAILBOX:
                return EIntegrationLog.EXCLUDED_MAILBOX;
            case ROOM_CHANGE:
                return EIntegrationLog.ROOM_MOVE;
            case ROOM_UPDATE:
                return EIntegrationLog.ROOM_STATUS;
            case DATA_CHANGE:
                return EIntegrationLog.GUEST_CHANGE;
            // Any event not listed above falls back to PROTOCOL.
            default:
                return EIntegrationLog.PROTOCOL;
        }
    }
}
