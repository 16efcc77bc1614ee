/*
 * Named configuration keys, each with a default held as text. A null default means the key has no
 * fallback. Lookup by name returns null for unknown keys instead of throwing.
 */
package com.obroro.apphost.record.enums;

import java.util.stream.Stream;

public enum EProperty {
    AUTOMATIC_CLEAN_RECORDINGS("false"),
    AUTOMATIC_CLEAN_RECORDINGS_TYPE(null),
    AUTOMATIC_CLEAN_RECORDINGS_MINUTE(null),
    AUTOMATIC_CLEAN_RECORDINGS_HOUR(null),
    AUTOMATIC_CLEAN_RECORDINGS_DAY(null),
    AUTOMATIC_CLEAN_RECORDINGS_DAY_OF_WEEK(null),
    AUTOMATIC_CLEAN_RECORDINGS_TOLERANCE("15"),
    /**
     * Defaults to the text of an empty list.
     */
    BANNED_TAGS("[]");

    private final String defaultValue;

    private EProperty(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Matches the exact, case-sensitive constant name. Unlike valueOf, a null or unknown name
     * yields null rather than an exception.
     */
    public static EProperty getEnum(String name) {
        return Stream.of(EProperty.values())
                .filter(e -> e.name().equals(name))
                .findAny()
                .orElse(null);
    }
}
