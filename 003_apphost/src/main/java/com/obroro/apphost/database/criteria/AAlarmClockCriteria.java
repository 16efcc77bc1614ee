/*
 * Long codes naming alarm-clock search filters: date-time, room key, room number, status.
 */
package com.obroro.apphost.database.criteria;

public class AAlarmClockCriteria {

    public static final Long DATE_TIME_EQ = 1L;
    public static final Long ROOM_FK_EQ = 2L;
    public static final Long ROOM_NUMBER_EQ = 3L;
    public static final Long STATUS_EQ = 4L;

}
