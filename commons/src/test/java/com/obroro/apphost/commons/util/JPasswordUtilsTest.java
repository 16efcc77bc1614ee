/*
 * Checks that a BCrypt hash differs from the password and matches only the exact text that was
 * hashed.
 */
package com.obroro.apphost.commons.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JPasswordUtilsTest {

    @Test
    void checkAcceptsOnlyThePasswordThatWasHashed() {
        String hash = JPasswordUtils.hashPassword("master");

        assertNotEquals("master", hash);
        assertTrue(JPasswordUtils.checkPassword("master", hash));
        // Case matters, a plain-text "hash" is refused rather than throwing, and a null password
        // gives false.
        assertFalse(JPasswordUtils.checkPassword("Master", hash));
        assertFalse(JPasswordUtils.checkPassword("master", "master"));
        assertFalse(JPasswordUtils.checkPassword(null, hash));
    }
}
