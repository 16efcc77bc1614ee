/*
 * Plain mutable holder for one websocket session: its id, host and user type are set and read
 * through the accessors with no checks, so any of them may be null, and toString prints all three
 * for logs.
 */
package com.obroro.apphost.commons.entity.websocket;

/**
 * Sessão aberta no websocket do Guest Center.
 */
public class JWSSession {

    private String sessionId;
    private String host;
    private String typeUser;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getTypeUser() {
        return typeUser;
    }

    public void setTypeUser(String typeUser) {
        this.typeUser = typeUser;
    }

    @Override
    public String toString() {
        return "JWSSession{sessionId=" + sessionId + ", host=" + host + ", typeUser=" + typeUser + '}';
    }
}
