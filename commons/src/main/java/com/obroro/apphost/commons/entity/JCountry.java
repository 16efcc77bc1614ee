/*
 * Country entity that holds its name, abbreviation and code as plain strings; countries are
 * gathered into JCountryGroup for pricing.
 */
package com.obroro.apphost.commons.entity;

/**
 * País (tabela {@code country}) usado na tarifação internacional.
 */
public class JCountry extends ABaseEntity {

    private String name;
    private String abbreviation;
    /**
     * Kept as a String, so leading zeros or symbols stay as entered.
     */
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "JCountry{" + "id=" + getId() + ", name=" + name + ", abbreviation=" + abbreviation + ", code=" + code + '}';
    }
}
