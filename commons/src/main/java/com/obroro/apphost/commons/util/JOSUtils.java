/*
 * Tells from the os.name property whether the JVM runs on a Unix-like system.
 */
package com.obroro.apphost.commons.util;

public final class JOSUtils {

    private JOSUtils() {
    }

    public static boolean isUnix() {
        String os = System.getProperty("os.name", "").toLowerCase();
        // Matches lowercased substrings, so "nux" catches Linux and "mac" catches macOS; a missing
        // property becomes empty and gives false.
        return os.contains("nix") || os.contains("nux") || os.contains("aix") || os.contains("mac");
    }
}
