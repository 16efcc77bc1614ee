/*
 * Stand-in for the maker's sign-in client library (com.obroro.apphostauthclient). There is no
 * sign-in server here: the service works on a local users file (see JUserStore for where it is
 * found and its format). The base URL the callers give is kept for the logs only.
 */
package com.obroro.apphostauthclient;

public class JAuthAPI {

    private final JAuthenticationService tokenService;

    public JAuthAPI(String baseUrl) {
        this.tokenService = new JAuthenticationService(baseUrl, JUserStore.get());
    }

    public JAuthenticationService getTokenService() {
        return tokenService;
    }
}
