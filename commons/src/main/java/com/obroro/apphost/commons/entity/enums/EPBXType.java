/*
 * Lists the PBX integrations, with NONE as the PBX_TYPE property's default; getEnum is
 * case-sensitive, so "flux" gives null.
 */
package com.obroro.apphost.commons.entity.enums;

import java.util.stream.Stream;

public enum EPBXType {

    NONE,
    ISION,
    FLUX;

    /**
     * Retorna null para um nome desconhecido ou nulo.
     */
    public static EPBXType getEnum(String name) {
        return Stream.of(EPBXType.values())
                .filter(e -> e.name().equals(name))
                .findAny()
                .orElse(null);
    }
}
