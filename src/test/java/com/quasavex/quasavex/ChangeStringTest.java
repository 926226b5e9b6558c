/*
 * Checks that an e-mail id loses its dots when encoded and decodes back unchanged, and that a
 * phone id passes through untouched.
 */
package com.quasavex.quasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ChangeStringTest {

    @Test
    public void anEmailIdBecomesADatabaseKeyAndBack() {
        String key = ChangeString.EncodeString("asha.k@mail.example");
        assertFalse(key, key.contains("."));
        assertEquals("asha.k@mail.example", ChangeString.DecodeString(key));
        assertEquals("9876543210", ChangeString.EncodeString("9876543210"));
    }
}
