/*
 * Stand-in for the maker's mail library (com.obroro.apphostlibmail): the mail settings.
 */
package com.obroro.apphostlibmail.model.entity;

public class JProperties {

    private final String smtpHost;
    private final int smtpPort;
    private final String smtpUser;
    private final String smtpPassword;
    private final String from;
    private final String ipHostAlias;

    public JProperties(String smtpHost, int smtpPort, String smtpUser, String smtpPassword, String from, String ipHostAlias) {
        this.smtpHost = smtpHost;
        this.smtpPort = smtpPort;
        this.smtpUser = smtpUser;
        this.smtpPassword = smtpPassword;
        this.from = from;
        this.ipHostAlias = ipHostAlias;
    }

    public String getSmtpHost() {
        return smtpHost;
    }

    public int getSmtpPort() {
        return smtpPort;
    }

    public String getSmtpUser() {
        return smtpUser;
    }

    public String getSmtpPassword() {
        return smtpPassword;
    }

    public String getFrom() {
        return from;
    }

    public String getIpHostAlias() {
        return ipHostAlias;
    }
}
