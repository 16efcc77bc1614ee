/*
 * Checks PMS date text and reports the outcome as a JErrors carrying a status and, on failure, a
 * message, rather than throwing.
 */
package com.obroro.apphost.commons.util;

import com.obroro.apphost.commons.entity.JErrors;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/**
 * Validações dos dados recebidos do PMS.
 */
public final class JIsValidateProtocol {

    private JIsValidateProtocol() {
    }

    /**
     * Uma data ausente (nula ou vazia) é válida: não há o que validar. Uma data presente precisa
     * estar no formato {@code yyyy-MM-dd}.
     */
    public static JErrors isDateValid(String date) {
        if (JStringUtils.isBlank(date)) {
            return new JErrors(true, null);
        }
        try {
            // java.time parsing is strict ISO: an impossible day such as the 30th of February
            // fails, and so does another layout such as dd/MM/yyyy.
            LocalDate.parse(date.trim());
            return new JErrors(true, null);
        } catch (DateTimeParseException e) {
            return new JErrors(false, "data inválida: " + date + " (formato esperado yyyy-MM-dd)");
        }
    }
}
