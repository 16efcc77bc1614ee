/*
 * Parses date text with a pattern given by the caller and turns every failure into the checked
 * JProtocolException, so callers handle bad PMS data in one place.
 */
package com.obroro.apphost.commons.util;

import com.obroro.apphost.commons.exceptions.JProtocolException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public final class JConvertStringsToDateTime {

    private JConvertStringsToDateTime() {
    }

    /**
     * Lê {@code value} no padrão dado (sintaxe Joda, como {@code "yyMMdd HHmmss"} ou
     * {@code "dd/MM/yyyy HH:mm"}), no fuso padrão.
     *
     * @throws JProtocolException quando o texto é nulo ou não segue o padrão
     */
    public static DateTime convertStrings(String value, String pattern) throws JProtocolException {
        if (value == null) {
            throw new JProtocolException("Data ausente (padrão " + pattern + ")");
        }
        try {
            // The pattern is also compiled inside the try, so a malformed pattern ends as
            // JProtocolException too; text missing part of the pattern, such as the time, fails as
            // well.
            return DateTimeFormat.forPattern(pattern).parseDateTime(value.trim());
        } catch (IllegalArgumentException e) {
            throw new JProtocolException("Data inválida: " + value + " (padrão " + pattern + ")", e);
        }
    }
}
