/*
 * Integer codes for the filters a route query can apply: user, type or parent route, equal or not
 * equal.
 */
package com.obroro.apphost.record.criteria;

public abstract class AAsteriskRouteCriteria {

	public static final Integer USER_EQ = 1;
	public static final Integer TYPE_EQ = 2;
	public static final Integer TYPE_NE = 3;
	public static final Integer ASTERISK_ROUTE_PARENT_EQ = 4;
	public static final Integer ASTERISK_ROUTE_PARENT_NE = 5;
}
