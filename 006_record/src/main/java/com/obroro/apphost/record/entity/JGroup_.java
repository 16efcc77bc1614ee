/*
 * Gives typed metamodel attributes and String name constants for JGroup, which criteria queries
 * use to filter groups by name or type, or to join to their routes.
 */
package com.obroro.apphost.record.entity;

import com.obroro.apphost.record.enums.EType;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JGroup.class)
public abstract class JGroup_ {

	/**
	 * Typed as a list of JAsteriskRoute, so a join on it from a JGroup root yields JAsteriskRoute
	 * paths.
	 */
	public static volatile ListAttribute<JGroup, JAsteriskRoute> jAsteriskRouteList;
	public static volatile SingularAttribute<JGroup, String> name;
	public static volatile SingularAttribute<JGroup, Integer> id;
	public static volatile SingularAttribute<JGroup, EType> type;

	public static final String J_ASTERISK_ROUTE_LIST = "jAsteriskRouteList";
	public static final String NAME = "name";
	public static final String ID = "id";
	public static final String TYPE = "type";

}
