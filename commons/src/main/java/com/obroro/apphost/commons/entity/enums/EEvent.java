/*
 * Websocket event names with a lookup, fromName, that returns null where the built-in
 * valueOf(String) would throw on an unknown name.
 */
package com.obroro.apphost.commons.entity.enums;

import java.util.stream.Stream;

/**
 * Eventos trocados pelo websocket. O nome gravado em {@code web_socket_message.name} é o
 * {@code name()} da constante.
 */
public enum EEvent {

    CHARGING,
    CHECKIN,
    ROOM_STATUS,
    MINIBAR,
    ALARM_CLOCK,
    CHECKOUT,
    ROOM_CHANGE,
    DATA_CHANGE,
    ROOM_UPDATE,
    ROOM_NOTE,
    PMS_CONNECTION,
    PBX_CHECKIN,
    PBX_CHECKOUT,
    EXCLUDED_ROOM,
    PBX_MAILBOX;

    /**
     * Retorna null para um nome desconhecido ou nulo.
     */
    public static EEvent fromName(String name) {
        // Matching is exact and case-sensitive, so CHECKIN gives the constant while checkin gives
        // null.
        return Stream.of(EEvent.values())
                .filter(e -> e.name().equals(name))
                .findAny()
                .orElse(null);
    }
}
