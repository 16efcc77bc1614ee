/*
 * Stand-in for the maker's sign-in client library (com.obroro.apphostauthclient). There is no
 * sign-in server here: the service works on a local users file (see JUserStore for where it is
 * found and its format). The base URL the callers give is kept for the logs only.
 * Run as a program, it signs a user in, in the portal's place, and prints the token:
 * JAuthAPI <e-mail> <password>.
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

    public static void main(String[] args) throws java.io.IOException {
        retrofit2.Response<JLoginResponse> response = new JAuthAPI("").getTokenService().login(new JLogin(args[0], args[1]));
        System.out.println(response.isSuccessful() ? response.body().getToken().getToken() : response.errorBody().string());
    }
}
