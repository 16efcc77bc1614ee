/*
 * Integer codes for group filters: name equal or type equal.
 */
package com.obroro.apphost.record.criteria;

public abstract class AGroupCriteria {

	public static final Integer NAME_EQ = 1;
	public static final Integer TYPE_EQ = 2;
}
