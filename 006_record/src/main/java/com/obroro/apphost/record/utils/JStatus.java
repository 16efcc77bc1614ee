package com.obroro.apphost.record.utils;

import com.google.gson.JsonObject;

/**
 * Status message of the backup endpoints, written as {"status": "..."}.
 */
public class JStatus {

    private final String status;

    public JStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        return json.toString();
    }

}
