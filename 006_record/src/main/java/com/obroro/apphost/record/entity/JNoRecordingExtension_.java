/*
 * Lists the three JNoRecExtension attributes as typed fields and name constants for use in
 * criteria queries and specifications.
 */
package com.obroro.apphost.record.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA static metamodel for JNoRecExtension.
 */
@StaticMetamodel(JNoRecExtension.class)
public abstract class JNoRecordingExtension_ {

	public static volatile SingularAttribute<JNoRecExtension, String> extension;
	/**
	 * The Long id type matches the Long key type of INoRecordingExtensions.
	 */
	public static volatile SingularAttribute<JNoRecExtension, Long> id;
	public static volatile SingularAttribute<JNoRecExtension, Boolean> participant;

	public static final String EXTENSION = "extension";
	public static final String ID = "id";
	public static final String PARTICIPANT = "participant";

}
