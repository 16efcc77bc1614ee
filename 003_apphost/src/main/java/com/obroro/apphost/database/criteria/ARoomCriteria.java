/*
 * Long codes naming room search filters; values repeat across criteria classes.
 */
package com.obroro.apphost.database.criteria;

public class ARoomCriteria {

    public final static Long NUMBER_EQ = 1L;
    public final static Long IS_OCCUPIED = 2L;
    public static final Long NUMBER_ILIKE = 3L;

}
