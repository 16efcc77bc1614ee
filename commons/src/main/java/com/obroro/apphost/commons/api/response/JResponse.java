/*
 * Generic API reply that pairs one payload of any type with a list of error messages; callers add
 * errors through the list that getErrors returns.
 */
package com.obroro.apphost.commons.api.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Envelope JSON das respostas da API: {@code data} e {@code errors}.
 */
public class JResponse<T> {

    private T data;
    private List<String> errors = new ArrayList<>();

    public JResponse() {
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<String> getErrors() {
        // setErrors may store null, so the list is recreated here and callers can always add to
        // the result.
        if (errors == null) {
            errors = new ArrayList<>();
        }
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }
}
