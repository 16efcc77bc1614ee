/*
 * Long codes naming integration-log search filters: a date-time range with GE and LE bounds, room,
 * type, level, message.
 */
package com.obroro.apphost.database.criteria;

public class AIntegrationLogCriteria {

    public static final Long DATE_TIME_GE = 1L;
    public static final Long DATE_TIME_LE = 2L;
    public static final Long ROOM_EQ = 3L;
    public static final Long TYPE_EQ = 4L;
    public static final Long LEVEL_EQ = 5L;
    public static final Long MESSAGE_ILIKE = 6L;
    
}
