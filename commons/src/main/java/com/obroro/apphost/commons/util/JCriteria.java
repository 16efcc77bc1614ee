/*
 * Chainable builder of query criteria with numeric keys, whose build hands out an independent
 * copy.
 */
package com.obroro.apphost.commons.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Critérios de consulta dos DAOs: chave numérica do critério e o seu valor. Valores nulos são
 * aceitos (o DAO ignora o critério).
 */
public class JCriteria {

    private final Map<Long, Object> criteria = new HashMap<>();

    public static JCriteria of(Long key, Object value) {
        return new JCriteria().put(key, value);
    }

    /**
     * Returns this for chaining; putting a key again replaces its earlier value, and both null
     * keys and null values are stored.
     */
    public JCriteria put(Long key, Object value) {
        criteria.put(key, value);
        return this;
    }

    /**
     * Cópia dos critérios; alterar o mapa devolvido não altera este objeto.
     */
    public Map<Long, Object> build() {
        return new HashMap<>(criteria);
    }

    @Override
    public String toString() {
        return "JCriteria" + criteria;
    }
}
