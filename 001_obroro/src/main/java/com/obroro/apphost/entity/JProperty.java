/*
 * Maps one setting row: a unique enum name, stored as the constant's text, and its value as a
 * string. The private constructor leaves two ways to build one: of for a given value, and
 * withDefaultValue, which copies the value EPropertyName gives for that name.
 */
package com.obroro.apphost.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One stored setting (table property): a name from EPropertyName and its value as text.
 */
@Entity
@Table(name = "property")
public class JProperty {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Stored by constant name, so renaming a constant leaves existing rows unloadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "name", nullable = false, unique = true)
	private EPropertyName name;

	@Column(name = "property_value")
	private String value;

	protected JProperty() {
	}

	private JProperty(EPropertyName name, String value) {
		this.name = name;
		this.value = value;
	}

	public static JProperty of(EPropertyName name, String value) {
		return new JProperty(name, value);
	}

	public static JProperty withDefaultValue(EPropertyName name) {
		return new JProperty(name, name.getDefaultValue());
	}

	public EPropertyName getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
