/*
 * Wake-up call states, each tied to a numeric code from 1 to 6 that valueOf(int) maps back by a
 * linear scan.
 */
package com.obroro.apphost.commons.entity.enums;

import java.util.stream.Stream;

public enum EAlarmStatus implements IEnumValue {

    SCHEDULED(1),
    CANCELED(2),
    ANSWERED(3),
    AWAKENED(4),
    NOT_ANSWERED(5),
    BUSY(6);

    private final int value;

    EAlarmStatus(int value) {
        this.value = value;
    }

    /**
     * Retorna null para um código desconhecido.
     */
    public static EAlarmStatus valueOf(int value) {
        // Example: 4 gives AWAKENED, while 0 or 7 gives null.
        return Stream.of(EAlarmStatus.values())
                .filter(e -> e.value == value)
                .findAny()
                .orElse(null);
    }

    @Override
    public int getValue() {
        return value;
    }
}
