/*
 * A plain list of constants with no fields or methods, so each is identified only by its name and
 * its position in the declared order.
 */
package com.obroro.apphost.commons.entity.enums;

/**
 * Tipos de evento dos logs de integração, gravados pelo nome.
 */
public enum EIntegrationLog {

    ALARM_CANCEL_PMS,
    ALARM_PBX,
    ALARM_PMS,
    BUFFER,
    CDR,
    CHARGING,
    CHECKIN,
    CHECKIN_ROOM_MOVE,
    CHECKOUT,
    CHECKOUT_ROOM_MOVE,
    CONNECTION,
    EXCLUDED_BUFFER,
    EXCLUDED_MAILBOX,
    EXCLUDED_ROOM,
    EXTENSIONS,
    GUEST_CHANGE,
    MAILBOX,
    MINIBAR,
    MOVE_BD_CMNET,
    PROTOCOL,
    ROOM_MOVE,
    ROOM_STATUS,
    SYNC_BD_CMNET
}
