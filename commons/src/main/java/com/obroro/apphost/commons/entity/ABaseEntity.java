/*
 * Abstract base that gives every persisted entity a nullable Long identifier with a plain getter
 * and setter.
 */
package com.obroro.apphost.commons.entity;

/**
 * Base de todas as entidades persistidas pelos DAOs: somente o identificador, nulo enquanto a
 * entidade não foi gravada.
 */
public abstract class ABaseEntity {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
