/*
 * Stand-in for the maker's licence client library (com.obroro.licensesclient). There is no licence
 * server here: every service it hands out refuses every licence.
 */
package com.obroro.licensesclient;

public class JLicenseAPI {

    public JLicenseService getLicenseService(String appPackage) {
        return new JLicenseService(appPackage);
    }
}
