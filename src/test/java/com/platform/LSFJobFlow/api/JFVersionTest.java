/*
 * Checks JFVersion ordering: 9.12 sorts below 10.0, so this is not text order, and 5.50 equals
 * 5.5.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JFVersionTest {

    @Test
    void comparesVersionsByNumber() {
        JFVersion v = new JFVersion("9.12");
        assertTrue(v.compareTo("8.1") > 0);
        assertTrue(v.compareTo(new JFVersion("10.0")) < 0);
        assertEquals(0, new JFVersion("5.50").compareTo("5.5"));
        assertTrue(v.compareTo("") > 0);
        // A null version compares below any other.
        assertEquals(-1, new JFVersion((String) null).compareTo(v));
    }
}
