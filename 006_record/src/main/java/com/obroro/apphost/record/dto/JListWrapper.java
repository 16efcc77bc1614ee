/*
 * Wraps a list in a request body so every element is checked by the same validation rules.
 */
package com.obroro.apphost.record.dto;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * Request body {"list": [...]}; each item is validated.
 */
public class JListWrapper<T> {

    @Valid
    @NotNull(message = "A lista é obrigatória")
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

}
