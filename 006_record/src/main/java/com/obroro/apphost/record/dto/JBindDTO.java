/*
 * Request body for linking one route to a parent. All three fields are required, and the
 * Portuguese messages are the texts returned when validation fails.
 */
package com.obroro.apphost.record.dto;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

/**
 * Binds a route to a parent: a group when the type is CHIPWAY, else another route.
 */
public class JBindDTO {

    @NotNull(message = "A rota é obrigatória")
    private Integer id;

    /**
     * Also decides how parent is read: a group id for CHIPWAY, otherwise a route id.
     */
    @NotEmpty(message = "O tipo da rota é obrigatório")
    private String type;

    /**
     * Only the parent id travels here; whether it exists is not checked in this class.
     */
    @NotNull(message = "O destino do vínculo é obrigatório")
    private Integer parent;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getParent() {
        return parent;
    }

    public void setParent(Integer parent) {
        this.parent = parent;
    }

}
