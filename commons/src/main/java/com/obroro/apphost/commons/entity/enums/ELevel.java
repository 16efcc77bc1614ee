/*
 * Three log severities, declared in the order INFO, WARN, ERROR; INFO is the LOG_LEVEL property's
 * default.
 */
package com.obroro.apphost.commons.entity.enums;

public enum ELevel {

    INFO,
    WARN,
    ERROR
}
