/*
 * Stand-in for the maker's sign-in client library (com.obroro.apphostauthclient): an issued token.
 */
package com.obroro.apphostauthclient;

public class JToken {

    private String token;

    public JToken() {
    }

    public JToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
