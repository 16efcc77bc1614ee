/*
 * Holds typed attributes and String constants for the name and value columns of JProperty, both of
 * them Strings, for use in criteria queries.
 */
package com.obroro.apphost.record.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JProperty.class)
public abstract class JProperty_ {

	public static volatile SingularAttribute<JProperty, String> name;
	public static volatile SingularAttribute<JProperty, String> value;

	public static final String NAME = "name";
	public static final String VALUE = "value";

}
