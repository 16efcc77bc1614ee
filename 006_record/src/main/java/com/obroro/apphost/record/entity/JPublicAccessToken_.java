/*
 * Gives typed metamodel attributes and name constants for JPublicAccessToken, covering its name,
 * value, visibility flag and expiration date, for criteria queries.
 */
package com.obroro.apphost.record.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JPublicAccessToken.class)
public abstract class JPublicAccessToken_ {

	public static volatile SingularAttribute<JPublicAccessToken, Boolean> visible;
	public static volatile SingularAttribute<JPublicAccessToken, String> name;
	public static volatile SingularAttribute<JPublicAccessToken, String> value;
	/**
	 * Typed as java.util.Date, so criteria comparisons against it, such as an expiry check, need
	 * Date arguments.
	 */
	public static volatile SingularAttribute<JPublicAccessToken, Date> expirationDate;

	public static final String VISIBLE = "visible";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String EXPIRATION_DATE = "expirationDate";

}
