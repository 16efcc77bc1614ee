/*
 * Keys of the filter map passed to JUHExchangeService.readInCheckinTransfers when selecting room
 * transfer records.
 */
package com.obroro.apphost.pms.cmnet.db;

public enum EUhExchangeCriteria {

    DATE_GT,
    DATE_LT,
    IN_CHECKIN,
    ROOM_OLD_EQ,
    ROOM_NEW_EQ
    ;

}
