/*
 * Call categories, each carrying both a numeric code and a one-letter abbreviation, with one
 * lookup per key. Each lookup scans all four constants and returns null when nothing matches.
 */
package com.obroro.apphost.commons.entity.enums;

import java.util.stream.Stream;

public enum ECallType {

    /**
     * Numeric codes and abbreviations must stay unique, because each lookup returns the first
     * match found.
     */
    LOCAL(1, "L"),
    INTERNATIONAL(2, "I"),
    CELL_PHONE(3, "C"),
    INTER_URBAN(4, "D");

    private final int value;
    private final String microsAbbr;

    ECallType(int value, String microsAbbr) {
        this.value = value;
        this.microsAbbr = microsAbbr;
    }

    /**
     * Returns null for an unknown code instead of throwing. This overload is separate from the
     * built-in valueOf(String).
     */
    public static ECallType valueOf(int value) {
        // Example: 3 gives CELL_PHONE, and 5 gives null.
        return Stream.of(ECallType.values())
                .filter(e -> e.value == value)
                .findAny()
                .orElse(null);
    }

    /**
     * The match is case-sensitive. An unknown or null value returns null.
     */
    public static ECallType valueOfType(String value) {
        // Example: D gives INTER_URBAN, while lower-case d gives null. equals is called on the
        // constant's text, so a null argument does not throw.
        return Stream.of(ECallType.values())
                .filter(e -> e.microsAbbr.equals(value))
                .findAny()
                .orElse(null);
    }

    public int getValue() {
        return value;
    }

    public String getMicrosAbbr() {
        return microsAbbr;
    }
}
