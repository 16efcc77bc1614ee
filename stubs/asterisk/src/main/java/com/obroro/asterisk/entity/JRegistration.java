/*
 * Stand-in for the maker's Asterisk manager library (com.obroro.asterisk): one outbound PJSIP
 * registration as "pjsip show registrations" lists it.
 */
package com.obroro.asterisk.entity;

public class JRegistration {

    /** "<registration name>/<server URI>", e.g. "pbx-in/sip:pbx-in@10.0.0.5:5060". */
    private final String registration;
    /** Registered, Unregistered, Rejected, Stopped... */
    private final String status;

    public JRegistration(String registration, String status) {
        this.registration = registration;
        this.status = status;
    }

    public String getRegistration() {
        return registration;
    }

    public String getStatus() {
        return status;
    }
}
