/*
 * Shares the field formatting used by the alarm, charge, minibar and room status tickets. Each
 * ticket parses its ISO time with parse, then pads, cuts or reformats every field through these
 * helpers.
 */
package com.obroro.apphost.commons.entity.websocket;

import org.joda.time.DateTime;

/**
 * Montagem das linhas enviadas ao PMS pelos tickets, nos dois estilos que o integrador PMS
 * conhece:
 * <ul>
 * <li>CMNet: campos de largura fixa separados por um espaço, como {@code WUP RRRR DD/MM/YYYY HH:MM};
 * texto alinhado à esquerda e completado com espaços, números completados com zeros à esquerda.</li>
 * <li>MICROS (Opera/FIAS): registro {@code XX|CCvalor|CCvalor|}, data {@code yyMMdd} e hora
 * {@code HHmmss}.</li>
 * </ul>
 * O integrador envolve cada linha com STX e ETX.
 */
final class JPMSLine {

    private JPMSLine() {
    }

    /**
     * Campo de texto CMNet: alinhado à esquerda, completado com espaços e cortado na largura.
     */
    static String text(String value, int width) {
        String v = value == null ? "" : value.trim();
        if (v.length() > width) {
            // ABCDEFG at width 6 is cut to ABCDEF, while 12 at width 4 becomes 12 followed by two
            // spaces.
            return v.substring(0, width);
        }
        StringBuilder sb = new StringBuilder(v);
        while (sb.length() < width) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Número do quarto CMNet: completado com espaços até a largura, mas nunca cortado.
     */
    static String room(String value, int width) {
        String v = value == null ? "" : value.trim();
        // Room 12345 at width 4 stays 12345, so the line grows wider rather than losing digits.
        return v.length() > width ? v : text(v, width);
    }

    /**
     * Campo numérico CMNet: completado com zeros à esquerda.
     */
    static String number(long value, int width) {
        // Builds a pattern such as %04d, so 7 at width 4 gives 0007; a value wider than the field
        // is not cut.
        return String.format("%0" + width + "d", value);
    }

    static String cmnetDate(DateTime dt) {
        return dt.toString("dd/MM/yyyy");
    }

    static String cmnetTime(DateTime dt) {
        return dt.toString("HH:mm");
    }

    static String fiasDate(DateTime dt) {
        return dt.toString("yyMMdd");
    }

    static String fiasTime(DateTime dt) {
        // HH is the 24-hour clock, so 2:05:09 PM gives 140509.
        return dt.toString("HHmmss");
    }

    static String nullToEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    static DateTime parse(String isoDateTime) {
        // Null means the current time; text that is not ISO makes the Joda constructor throw
        // IllegalArgumentException.
        return isoDateTime == null ? DateTime.now() : new DateTime(isoDateTime);
    }
}
