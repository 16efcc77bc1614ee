/*
 * Defines the named configuration properties, each with a fallback value. getEnum maps a stored
 * key string back to its constant by exact, case-sensitive name comparison.
 */
package com.obroro.apphost.entity;

import com.obroro.apphost.commons.util.JPasswordUtils;

import java.util.stream.Stream;

public enum EPropertyName {
    LAST_CDR_DATE("06/11/2018"),
    LAST_CDR_ID("0"),
    APPHOST_HOST("localhost"),
    PBX_TYPE("NONE"),
    CTI_HOST("localhost"),
    CTI_PORT("80"),
    CTI_USER("srvap"),
    CTI_PASSWORD("1234"),
    CTI_VERSION(""),
    CTI_VOIP_MODULE_PORT("5060"),
    APPHOST_SECURE("false"),
    ADMIN_PASSWORD(JPasswordUtils.hashPassword("master")),
    IS_CONNECT_GUESTCENTER("false"),
    VOICEMAIL("false");
    ;

    private final String defaultValue;
    private EPropertyName(String defaultValue){
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }


    /**
     * Does a linear scan over values(). An unknown or null name yields null rather than the
     * exception that valueOf throws.
     */
    public static EPropertyName getEnum(String name){
        return Stream.of(values()).filter(e -> e.name().equals(name)).findAny().orElse(null);
    }

}
