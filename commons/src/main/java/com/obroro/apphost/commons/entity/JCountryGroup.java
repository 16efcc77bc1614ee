/*
 * Country group entity that pairs a name and a cost with the list of countries it covers.
 */
package com.obroro.apphost.commons.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Grupo de países com um custo por minuto próprio (tabela {@code country_group}).
 */
public class JCountryGroup extends ABaseEntity {

    private String name;
    /**
     * BigDecimal keeps prices at exact decimal values, without binary rounding.
     */
    private BigDecimal cost;
    private List<JCountry> countries = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public List<JCountry> getCountries() {
        return countries;
    }

    public void setCountries(List<JCountry> countries) {
        this.countries = countries;
    }

    @Override
    public String toString() {
        // Prints only the number of countries, not each country, to keep the output short.
        return "JCountryGroup{" + "id=" + getId() + ", name=" + name + ", cost=" + cost + ", countries=" + countries.size() + '}';
    }
}
