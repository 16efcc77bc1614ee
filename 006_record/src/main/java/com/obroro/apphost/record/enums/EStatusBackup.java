/*
 * Backup run states with numeric codes from getValue; NOT_BACKUP's -1 means codes differ from
 * ordinals.
 */
package com.obroro.apphost.record.enums;

public enum EStatusBackup {
    SUCCESS(0),
    RUNNING(1),
    STOPPED_BY_USER(2),
    ERROR(3),
    SEND_EMAIL(4),
    NOT_BACKUP(-1);

    private int value;

    EStatusBackup(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
