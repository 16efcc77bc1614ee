/*
 * Stand-in for the maker's billing library (com.obroro.billing): phone number helpers.
 */
package com.obroro.billing.cdr.controller.util;

public final class JPhoneNumberUtil {

    private JPhoneNumberUtil() {
    }

    /** The digits of the number only; "" for null. */
    public static String stripNonDigits(String number) {
        return number == null ? "" : number.replaceAll("\\D", "");
    }
}
