/*
 * Hashes and checks passwords with Spring Security's BCrypt; the salt is stored inside the hash
 * string, so checking needs only the plain text and the stored hash.
 */
package com.obroro.apphost.commons.util;

import org.springframework.security.crypto.bcrypt.BCrypt;

/**
 * Hash de senhas com BCrypt.
 */
public final class JPasswordUtils {

    private JPasswordUtils() {
    }

    public static String hashPassword(String plainPassword) {
        // A new random salt is drawn on every call, so hashing the same password twice gives
        // different strings and two hashes cannot be compared for equality; use checkPassword.
        return BCrypt.hashpw(plainPassword, BCrypt.gensalt());
    }

    /**
     * Falso quando algum dos dois é nulo ou o hash não é um hash BCrypt válido.
     */
    public static boolean checkPassword(String plainPassword, String hashedPassword) {
        if (plainPassword == null || hashedPassword == null) {
            return false;
        }
        try {
            return BCrypt.checkpw(plainPassword, hashedPassword);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
