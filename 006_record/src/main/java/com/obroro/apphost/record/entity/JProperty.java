/*
 * Maps the property table, where each row is one setting named by an EProperty constant. The value
 * is set only through the constructor, so changing a setting means building a new JProperty with
 * the same name. Because names are stored as text, reordering the enum keeps existing rows valid,
 * while renaming a constant leaves its old row without a match.
 */
package com.obroro.apphost.record.entity;

import com.obroro.apphost.record.enums.EProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One setting, keyed by the EProperty name.
 */
@Entity
@Table(name = "property")
public class JProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Enumerated(EnumType.STRING)
    @Column(length = 60)
    private EProperty name;

    /**
     * Values are capped at 2000 characters by the column definition.
     */
    @Column(length = 2000)
    private String value;

    public JProperty() {
    }

    public JProperty(EProperty name, String value) {
        this.name = name;
        this.value = value;
    }

    public EProperty getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "JProperty{" + "name=" + name + ", value=" + value + '}';
    }

}
