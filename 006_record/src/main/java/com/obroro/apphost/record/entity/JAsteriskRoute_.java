/*
 * Describes the persistent attributes of JAsteriskRoute as typed metamodel fields and matching
 * String name constants, so criteria queries and specifications can refer to them without
 * hand-written property strings. The JPA provider fills the volatile fields when the persistence
 * unit starts, and before that they are null. The constants are plain literals, so renaming a
 * field in JAsteriskRoute means changing the constant here as well.
 */
package com.obroro.apphost.record.entity;

import com.obroro.apphost.record.enums.EType;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JAsteriskRoute.class)
public abstract class JAsteriskRoute_ {

	public static volatile SingularAttribute<JAsteriskRoute, String> password;
	/**
	 * asteriskRouteParent and jAsteriskRouteList both point at JAsteriskRoute itself, so routes
	 * can be joined to other routes as parent or as list members.
	 */
	public static volatile SingularAttribute<JAsteriskRoute, JAsteriskRoute> asteriskRouteParent;
	public static volatile SingularAttribute<JAsteriskRoute, Integer> port;
	public static volatile ListAttribute<JAsteriskRoute, JAsteriskRoute> jAsteriskRouteList;
	public static volatile SingularAttribute<JAsteriskRoute, Integer> expirationTime;
	public static volatile SingularAttribute<JAsteriskRoute, String> ip;
	public static volatile SingularAttribute<JAsteriskRoute, Integer> id;
	public static volatile SingularAttribute<JAsteriskRoute, EType> type;
	public static volatile SingularAttribute<JAsteriskRoute, String> user;
	public static volatile SingularAttribute<JAsteriskRoute, String> local;
	/**
	 * groupParent and group are two separate links to JGroup, and a query has to pick the right
	 * one by name.
	 */
	public static volatile SingularAttribute<JAsteriskRoute, JGroup> groupParent;
	public static volatile SingularAttribute<JAsteriskRoute, JGroup> group;

	/**
	 * Each constant must spell its entity field exactly, or name-based path lookups fail at run
	 * time.
	 */
	public static final String PASSWORD = "password";
	public static final String ASTERISK_ROUTE_PARENT = "asteriskRouteParent";
	public static final String PORT = "port";
	public static final String J_ASTERISK_ROUTE_LIST = "jAsteriskRouteList";
	public static final String EXPIRATION_TIME = "expirationTime";
	public static final String IP = "ip";
	public static final String ID = "id";
	public static final String TYPE = "type";
	public static final String USER = "user";
	public static final String LOCAL = "local";
	public static final String GROUP_PARENT = "groupParent";
	public static final String GROUP = "group";

}
