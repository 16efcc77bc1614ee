/*
 * Lists the room states a PMS reports; valueOfStr parses them from text.
 */
package com.obroro.apphost.commons.entity.enums;

import java.util.stream.Stream;

/**
 * Situação da unidade habitacional (quarto) no PMS.
 */
public enum EUHStatus {

    OCUPADO,
    VAGO,
    BLOQUEADO;

    /**
     * Compara o texto sem distinguir maiúsculas e sem espaços nas pontas; retorna null quando
     * nada corresponde.
     */
    public static EUHStatus valueOfStr(String value) {
        // The early return is needed because the filter calls trim on the input; " vago " still
        // matches VAGO.
        if (value == null) {
            return null;
        }
        return Stream.of(EUHStatus.values())
                .filter(e -> e.name().equalsIgnoreCase(value.trim()))
                .findAny()
                .orElse(null);
    }
}
