/*
 * ELanguage and ETicketType implement this, exposing the code each constant is stored under.
 */
package com.obroro.apphost.commons.entity.enums;

/**
 * Enumeradores gravados e filtrados pelo seu valor numérico.
 */
public interface IEnumValue {

    int getValue();
}
