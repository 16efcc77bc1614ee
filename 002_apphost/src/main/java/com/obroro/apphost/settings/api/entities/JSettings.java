/*
 * JPA entity for one row of the settings table, holding a key from ESettingsKey stored by name and
 * a text value. The mapping annotations sit on the getters, so JPA reads and writes through the
 * accessors. of and withDefaultValue build unsaved rows.
 */
package com.obroro.apphost.settings.api.entities;

import com.obroro.apphost.settings.api.enums.ESettingsKey;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "settings")
public class JSettings implements Serializable {

    private Long id;
    private ESettingsKey nameProperties;
    private String dataValue;

    public JSettings() {
    }

    /**
     * The id is left null, so saving the row inserts it and the id is generated then.
     */
    public static JSettings of(ESettingsKey key, String value) {
        JSettings s = new JSettings();
        s.setNameProperties(key);
        s.setDataValue(value);
        return s;
    }

    /**
     * The value comes from the key's own default.
     */
    public static JSettings withDefaultValue(ESettingsKey key) {
        return of(key, key.getDefaultValue());
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The enum constant's name is stored, so renaming a constant breaks loading of rows saved
     * under the old name.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "name_properties", nullable = false)
    public ESettingsKey getNameProperties() {
        return nameProperties;
    }

    public void setNameProperties(ESettingsKey nameProperties) {
        this.nameProperties = nameProperties;
    }

    /**
     * A value longer than 1024 characters does not fit this column.
     */
    @Column(name = "data_value", length = 1024)
    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    @Override
    public String toString() {
        return "JSettings{" + "id=" + id + ", nameProperties=" + nameProperties + ", dataValue=" + dataValue + '}';
    }
}
