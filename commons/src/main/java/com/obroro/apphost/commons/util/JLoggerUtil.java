/*
 * Maps a level name to a LogLevel constant, ignoring case.
 */
package com.obroro.apphost.commons.util;

import java.util.stream.Stream;

public final class JLoggerUtil {

    private JLoggerUtil() {
    }

    public enum LogLevel {
        TRACE, DEBUG, INFO, WARN, ERROR;

        /**
         * Sem distinguir maiúsculas; null para um nível desconhecido.
         */
        public static LogLevel getEnum(String name) {
            // A null name matches nothing, because equalsIgnoreCase(null) is false, so it also
            // gives null.
            return Stream.of(values()).filter(l -> l.name().equalsIgnoreCase(name)).findAny().orElse(null);
        }
    }
}
