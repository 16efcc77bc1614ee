/*
 * Holds the name and text value of one system setting. An instance is built either empty or
 * through the two factories, which fill both fields through the setters and leave the inherited id
 * untouched.
 */
package com.obroro.apphost.commons.entity;

import com.obroro.apphost.commons.entity.enums.EPropertyName;

/**
 * Propriedade do sistema (tabela {@code property}): nome e valor em texto.
 */
public class JProperty extends ABaseEntity {

    private EPropertyName name;
    private String value;

    public JProperty() {
    }

    public static JProperty of(EPropertyName name, String value) {
        JProperty property = new JProperty();
        property.setName(name);
        property.setValue(value);
        return property;
    }

    /**
     * Propriedade ainda não gravada (id nulo) com o valor padrão do nome.
     */
    public static JProperty withDefaultValue(EPropertyName name) {
        // Throws NullPointerException on a null name, because the default value is read from the
        // name before anything is built.
        return of(name, name.getDefaultValue());
    }

    public EPropertyName getName() {
        return name;
    }

    public void setName(EPropertyName name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "JProperty{" + "id=" + getId() + ", name=" + name + ", value=" + value + '}';
    }
}
