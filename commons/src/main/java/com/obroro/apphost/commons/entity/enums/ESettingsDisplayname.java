/*
 * JPBXCheckinTicket chooses the extension's display name from these options and falls back to
 * GUEST_NAME for an unknown setting.
 */
package com.obroro.apphost.commons.entity.enums;

/**
 * Opções do nome exibido no ramal do quarto após o checkin (propriedade
 * {@code SETTINGS_DISPLAY_NAME}).
 */
public enum ESettingsDisplayname {

    GUEST_NAME,
    ROOM_NUMBER,
    ROOM_AND_GUEST
}
