/*
 * Immutable holder for the address, CTI port, login and VoIP port used to reach an Ision PBX.
 * Every value is set once in the constructor and is only read back afterwards.
 */
package com.obroro.apphost.commons.entity;

/**
 * Parâmetros de conexão CTI com o PBX Ision.
 */
public class JIsionParams {

    private final String ip;
    private final int port;
    private final String user;
    private final String password;
    private final int voipPort;

    public JIsionParams(String ip, int port, String user, String password, int voipPort) {
        this.ip = ip;
        this.port = port;
        this.user = user;
        this.password = password;
        this.voipPort = voipPort;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public int getVoipPort() {
        return voipPort;
    }

    @Override
    public String toString() {
        // Prints every field except the password, so logging the object leaves the password out.
        return "JIsionParams{ip=" + ip + ", port=" + port + ", user=" + user + ", voipPort=" + voipPort + '}';
    }
}
