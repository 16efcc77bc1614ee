/*
 * Stand-in for the maker's sign-in client library (com.obroro.apphostauthclient): login request.
 */
package com.obroro.apphostauthclient;

public class JLogin {

    private String login;
    private String password;
    private String module;

    public JLogin() {
    }

    public JLogin(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public JLogin(String login, String password, String module) {
        this(login, password);
        this.module = module;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
