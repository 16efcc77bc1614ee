/*
 * Turns the printed form of a list of numbers back into a list of Long values.
 */
package com.obroro.apphost.commons.util;

import java.util.ArrayList;
import java.util.List;

public final class JArrayUtils {

    private JArrayUtils() {
    }

    /**
     * Lê uma lista no formato de {@code Arrays.toString}, como {@code "[4, 9]"}; texto nulo ou
     * vazio dá lista vazia.
     */
    public static List<Long> parseLongList(String value) {
        List<Long> list = new ArrayList<>();
        if (value == null) {
            return list;
        }
        // Brackets are stripped and the rest is split on commas, so "[4, 9]" gives 4 and 9, while
        // "[]" gives one empty piece, which is skipped; a non-numeric piece makes Long.valueOf
        // throw NumberFormatException.
        for (String item : value.replace("[", "").replace("]", "").split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(Long.valueOf(item.trim()));
            }
        }
        return list;
    }
}
