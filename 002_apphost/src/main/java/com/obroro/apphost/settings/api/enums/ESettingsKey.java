/*
 * Lists every stored setting key with the text value used when the store has nothing for it. Each
 * default is a string, so callers parse numbers and booleans themselves, and getEnum maps a stored
 * key name back to its constant.
 */
package com.obroro.apphost.settings.api.enums;

import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.util.JPasswordUtils;

import java.util.stream.Stream;

public enum ESettingsKey {
    
    APPHOST_HOST("localhost"),
    APPHOST_SECURE("false"),
    
    PMS_ACTIVE(EPMS.NONE.name()),
    
    CMNET_TCP_PORT("6323"),
    CMNET_TCP_AUTOSTART("false"),
    OPERA_TCP_PORT("0"),
    OPERA_TCP_HOST("localhost"),
    OPERA_TCP_AUTOSTART("false"),
    /**
     * These message templates are kept as plain strings and are returned unparsed by
     * getDefaultValue.
     */
    CHECK_IN("CHI RRRR NNNNNNNNNN SSSSSSSSSSSSSSS I DD/MM/YYYY V"),
    CHECK_OUT("CHO RRRR NNNNNNNNNN"),
    ROOM_MOVE("MUD RRRR RRRR NNNNNNNNNN SSSSSSSSSSSSSSS I DD/MM/YYYY V"),
    WAKE_UP("WUP RRRR DD/MM/YYYY HH:MM"),
    CANCEL_WAKE_UP("CWUPS RRRR DD/MM/YYYY HH:MM"),
    
    CMNET_CONNECTION_ACTIVE("false"),
    CMNET_DB_HOST("127.0.0.1"),
    CMNET_DB_PORT("1521"),
    CMNET_DB_USER("OBRORO"),
    CMNET_DB_PASSWORD("password"),
    CMNET_HOTEL_ID("0"),
    CMNET_DB_INTERVAL("5"),
    CMNET_CONN_TYPE("SID"),

    TYPE_DATA_BASE("NONE"),
    DESBRAVADOR_CONNECTION_ACTIVE("false"),
    DESBRAVADOR_TCP_PORT("6323"),
    DESBRAVADOR_TCP_AUTOSTART("false"),
    PSQL_DB_HOST("localhost"),
    PSQL_DB_PORT("5432"),
    PSQL_DATABASE("postgres"),
    PSQL_DB_USER("postgres"),
    PSQL_DB_PASSWORD("password"),
    PSQL_DB_INTERVAL("5"),
    
    /**
     * Unlike the other defaults, this one is computed by a hashing call when the enum class is
     * initialised, so an exception there would stop the enum from loading.
     */
    ADMIN_PASSWORD(JPasswordUtils.hashPassword("master"))
    ;

    private final String defaultValue;

    private ESettingsKey(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Matches the exact, case-sensitive constant name and returns null for an unknown or null
     * name, where valueOf would throw instead.
     */
    public static ESettingsKey getEnum(String name) {
        return Stream.of(ESettingsKey.values())
                .filter(e -> e.name().equals(name))
                .findAny()
                .orElse(null);
    }
}
