package com.obroro.apphost.record.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA static metamodel for JNoRecordingExtension.
 */
@StaticMetamodel(JNoRecordingExtension.class)
public abstract class JNoRecordingExtension_ {

	public static volatile SingularAttribute<JNoRecordingExtension, String> extension;
	/**
	 * This id is a Long, which matches the ID type of INoRecordingExtensions.
	 */
	public static volatile SingularAttribute<JNoRecordingExtension, Long> id;
	public static volatile SingularAttribute<JNoRecordingExtension, Boolean> participant;

	public static final String EXTENSION = "extension";
	public static final String ID = "id";
	public static final String PARTICIPANT = "participant";

}
