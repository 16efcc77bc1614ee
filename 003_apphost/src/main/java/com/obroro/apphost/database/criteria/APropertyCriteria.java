/*
 * Long codes naming property search filters: exact name or name prefix.
 */
package com.obroro.apphost.database.criteria;

public class APropertyCriteria {

    public static final Long NAME_EQ = 1L;
    public static final Long NAME_STARTS_WITH = 2L;

}
