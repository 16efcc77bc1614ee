/*
 * Checks that JCriteria keeps entries whose value is null and that build returns a copy.
 */
package com.obroro.apphost.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class JCriteriaTest {

    @Test
    void nullValuesAreKeptAndBuildGivesACopy() {
        JCriteria criteria = JCriteria.of(1L, null).put(2L, "101").put(3L, null);

        Map<Long, Object> built = criteria.build();
        assertEquals(3, built.size());
        assertTrue(built.containsKey(1L));
        assertNull(built.get(3L));
        assertEquals("101", built.get(2L));

        // Clearing the built map must leave the criteria untouched, which proves build hands out a
        // copy.
        built.clear();
        assertEquals(3, criteria.build().size());
    }
}
