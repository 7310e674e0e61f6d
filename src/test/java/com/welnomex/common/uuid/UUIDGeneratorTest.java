/*
 * Checks that UUIDGenerator's hex form is lowercase 8-4-4-4-12 text, that parseHexRep turns the
 * uppercased form back into the same bytes, and that two generated UUIDs give different text.
 */
package com.welnomex.common.uuid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UUIDGeneratorTest {

    @Test
    public void hexFormRoundTrips() {
        UUIDGenerator gen = UUIDGenerator.getInstance();
        byte[] uuid = gen.generateUUID();
        String hex = gen.generateHexRep(uuid);
        assertTrue(hex, hex.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertArrayEquals(uuid, gen.parseHexRep(hex.toUpperCase()));
        assertNotEquals(hex, gen.generateHexRep(gen.generateUUID()));
    }
}
