/*
 * Carries one setting between callers and the settings table: an id, a property name and its value
 * as text, with snake_case field names kept in the accessors.
 */
package com.obroro.apphost.settings.api.dtos;

import javax.validation.constraints.NotBlank;

public class JSettingsDto {

    private Long id;
    /**
     * When the DTO is validated, a name that is null, empty or only whitespace is rejected.
     */
    @NotBlank
    private String name_properties;
    private String data_values;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName_properties() {
        return name_properties;
    }

    public void setName_properties(String name_properties) {
        this.name_properties = name_properties;
    }

    public String getData_values() {
        return data_values;
    }

    public void setData_values(String data_values) {
        this.data_values = data_values;
    }

    @Override
    public String toString() {
        return "JSettingsDto{" + "id=" + id + ", name_properties=" + name_properties + ", data_values=" + data_values + '}';
    }
}
