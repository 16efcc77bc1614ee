/*
 * Long codes naming hosting search filters: room key or room number.
 */
package com.obroro.apphost.database.criteria;

public class AHostingCriteria {

    public static final Long ROOM_FK_EQ = 1L;
    public static final Long ROOM_NUMBER_EQ = 2L;
}
