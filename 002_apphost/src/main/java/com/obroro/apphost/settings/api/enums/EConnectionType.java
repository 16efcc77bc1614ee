/*
 * Names the two ways an Oracle connection can identify its database.
 */
package com.obroro.apphost.settings.api.enums;

/**
 * How the Oracle (CMNet) database is named: by SID or by service name.
 */
public enum EConnectionType {
    SID,
    SERVICE_NAME
}
