/*
 * Long codes naming extension search filters: by room, by extension number (equal, in set,
 * containing), or free.
 */
package com.obroro.apphost.database.criteria;

public class AExtensionCriteria {

	public static final Long ROOM_FK_EQ = 1L;
	public static final Long ROOM_NUMBER_EQ = 2L;
	public static final Long EXTENSION_NUMBER_EQ = 3L;
	public static final Long EXTENSION_NUMBER_IN = 4L;
	public static final Long EXTENSION_NUMBER_CONTAINS = 5L;
	public static final Long FREE_EXTENSION = 6L;
}
