/*
 * Stand-in for the maker's licence client library (com.obroro.licensesclient): why a licence was refused.
 */
package com.obroro.licensesclient.entity;

public class JErrorResponse {

    private final int code;
    private final String description;

    public JErrorResponse(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "JErrorResponse{code=" + code + ", description=" + description + "}";
    }
}
