/*
 * Stand-in for the maker's sign-in client library (com.obroro.apphostauthclient): the signed-in
 * user and the token issued for it.
 */
package com.obroro.apphostauthclient;

public class JLoginResponse {

    private JUser user;
    private JToken token;

    public JLoginResponse() {
    }

    public JLoginResponse(JUser user, JToken token) {
        this.user = user;
        this.token = token;
    }

    public JUser getUser() {
        return user;
    }

    public JToken getToken() {
        return token;
    }
}
