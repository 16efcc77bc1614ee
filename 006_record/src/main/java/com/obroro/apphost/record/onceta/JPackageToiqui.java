/*
 * Holds one device's discovery answer, split into its five fields. Equality covers all five
 * fields, so the sets in JOnceta keep one entry per distinct answer. A device that answers again
 * with any field changed, such as its version after an update, becomes a second entry.
 */
package com.obroro.apphost.record.onceta;

import java.util.Objects;

/**
 * A device's answer to the discovery broadcast: body "type;ip;mac;serial;version".
 */
public class JPackageToiqui {

    public static final String CHIPWAY = "CHIPWAY";
    public static final String CONVERTE = "CONVERTE";

    private String type;
    private String ip;
    private String mac;
    private String serialNumber;
    private String version;

    /**
     * Returns null for bodies with fewer than five fields; fields past the fifth are ignored.
     */
    public static JPackageToiqui parse(String body) {
        // A limit of -1 keeps trailing empty fields. Example: "CHIPWAY;a;b;c;" gives 5 parts with
        // version "", while "CHIPWAY;a;b;c" gives 4 parts and returns null.
        String[] parts = body.split(";", -1);
        if (parts.length < 5) {
            return null;
        }
        JPackageToiqui toiqui = new JPackageToiqui();
        toiqui.type = parts[0];
        toiqui.ip = parts[1];
        toiqui.mac = parts[2];
        toiqui.serialNumber = parts[3];
        toiqui.version = parts[4];
        return toiqui;
    }

    public String getType() {
        return type;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, ip, mac, serialNumber, version);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JPackageToiqui)) {
            return false;
        }
        JPackageToiqui other = (JPackageToiqui) obj;
        return Objects.equals(type, other.type) && Objects.equals(ip, other.ip) && Objects.equals(mac, other.mac)
                && Objects.equals(serialNumber, other.serialNumber) && Objects.equals(version, other.version);
    }

    @Override
    public String toString() {
        return "JPackageToiqui{type=" + type + ", ip=" + ip + ", mac=" + mac + ", serialNumber=" + serialNumber + ", version=" + version + "}";
    }

}
