/*
 * Names every stored setting and supplies its default text. getEnum turns a stored name back into
 * a constant, and getDefaultValue gives the value to use when the property has never been written.
 * Several defaults are names of other enums: NONE for EPMS and EPBXType, PORTUGUESE for ELanguage,
 * GUEST_NAME for ESettingsDisplayname and INFO for ELevel.
 */
package com.obroro.apphost.commons.entity.enums;

import com.obroro.apphost.commons.util.JPasswordUtils;

import java.util.stream.Stream;

/**
 * Propriedades do Guest Center, gravadas pelo nome na tabela {@code property}. Cada constante
 * traz o seu valor padrão como texto (nunca nulo), usado quando a propriedade ainda não foi
 * gravada.
 */
public enum EPropertyName {
    /**
     * The hash is computed once, when the enum class is loaded, so JPasswordUtils runs during
     * class initialization.
     */
    ADMIN_PASSWORD(JPasswordUtils.hashPassword("master")),
    ALARM_CODE("*99"),
    APACHE_SECURE("false"),
    ASTERISK_CONF_DIR("/etc/asterisk"),
    ASTERISK_ENABLED("false"),
    ASTERISK_SOUNDS_DIR("/var/lib/asterisk/sounds"),
    ASTERISK_TEMPLATE_DIR("/etc/asterisk/templates"),
    BASE_NUMBER(""),
    /**
     * Call cost defaults use a comma as the decimal separator.
     */
    CELLPHONE_CALL_COST("0,00"),
    CTI_HOST("localhost"),
    CTI_PASSWORD("1234"),
    CTI_PORT("80"),
    CTI_USER("srvap"),
    CTI_VERSION("0"),
    CTI_VOIP_MODULE_PORT("5060"),
    DDD_CALL_COST("0,00"),
    HAS_TODO("NONE"),
    HOST_EXTERNAL(""),
    HOST_LOCAL("localhost"),
    INTERNATIONAL_CALL_COST("0,00"),
    LOCAL_CALL_COST("0,00"),
    LOG_LEVEL("INFO"),
    PASSWORD_RECOVERY_EMAIL(""),
    PBX_BUFFER_ENABLED("false"),
    PBX_SESSION_ID(""),
    PBX_TYPE("NONE"),
    PMS("NONE"),
    PMS_BUFFER_ENABLED("false"),
    PMS_IS_CONNECTED_INTO_INTEGRATOR("false"),
    PMS_SESSION_ID(""),
    SAY_DATE_TIME_ON_ALARM_WAKEUP("false"),
    SETTINGS_DISPLAY_NAME("GUEST_NAME"),
    SMTP_HOST("localhost"),
    SMTP_PASSWORD(""),
    SMTP_PORT("25"),
    SMTP_USERNAME(""),
    SYSTEM_LANGUAGE("PORTUGUESE"),
    TODO_BUFFER_ENABLED("false"),
    TODO_SESSION_ID("");

    private final String defaultValue;

    private EPropertyName(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    /**
     * Retorna null, em vez de lançar exceção como valueOf, para um nome desconhecido ou nulo.
     */
    public static EPropertyName getEnum(String name) {
        // Matching is case-sensitive, so admin_password gives null.
        return Stream.of(values()).filter(e -> e.name().equals(name)).findAny().orElse(null);
    }
}
