/*
 * Small text helpers that tolerate null, for blank checks and for splitting or building mailbox
 * addresses.
 */
package com.obroro.apphost.commons.util;

public final class JStringUtils {

    private JStringUtils() {
    }

    /**
     * Verdadeiro para texto nulo, vazio ou só com espaços.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean startsWithNumber(String value) {
        // Character.isDigit accepts any Unicode digit, not only 0 to 9; null or empty text gives
        // false.
        return value != null && !value.isEmpty() && Character.isDigit(value.charAt(0));
    }

    /**
     * Parte antes do {@code @} (o texto inteiro quando não há {@code @}); null para null.
     */
    public static String getEmailUser(String mailbox) {
        if (mailbox == null) {
            return null;
        }
        int at = mailbox.indexOf('@');
        // Splits at the first @, so "a@b@c" gives "a".
        return at < 0 ? mailbox : mailbox.substring(0, at);
    }

    /**
     * Junta usuário e domínio ({@code usuario@dominio}); sem domínio, devolve só o usuário.
     */
    public static String buildEmail(String user, String domain) {
        if (isBlank(user)) {
            // A blank user gives an empty string, not null, even when a domain is given; both
            // parts are trimmed.
            return "";
        }
        return isBlank(domain) ? user.trim() : user.trim() + "@" + domain.trim();
    }
}
