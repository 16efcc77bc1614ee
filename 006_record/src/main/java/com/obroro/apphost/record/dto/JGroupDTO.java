package com.obroro.apphost.record.dto;

import javax.validation.constraints.NotEmpty;

/**
 * Request body for a group: name and type must both be non-empty, the id is optional, and failing
 * checks return the Portuguese messages as the user-facing error text.
 */
public class JGroupDTO {

    private Integer id;

    @NotEmpty(message = "O nome do grupo é obrigatório")
    private String name;

    @NotEmpty(message = "O tipo do grupo é obrigatório")
    private String type;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
