/*
 * Lists the supported PMS systems, with NONE as the PMS property's default; getEnum is
 * case-sensitive and returns null for any other text.
 */
package com.obroro.apphost.commons.entity.enums;

import java.util.stream.Stream;

public enum EPMS {

    NONE,
    CMNET,
    DESBRAVADOR,
    MICROS,
    FOLS;

    /**
     * Retorna null para um nome desconhecido ou nulo.
     */
    public static EPMS getEnum(String name) {
        return Stream.of(EPMS.values())
                .filter(e -> e.name().equals(name))
                .findAny()
                .orElse(null);
    }
}
