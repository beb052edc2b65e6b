/*
 * Covers registering message codes for AiedgeUtility.errorCode from a resource bundle and from a
 * map, the rules for duplicate registration and deregistration, and an exception subclass that
 * reads texts from its own bundle.
 */
package com.jalnovia.aiedge.basic.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalnovia.aiedge.demo.DemoAbstractException;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Coded platform exceptions.
 */
class AiedgeExceptionsTest {

    @Test
    void codesRegisteredFromBundleAndMap() {
        // Registers the demo-codes bundle; the expected messages show each argument substituted
        // into its code's text.
        AiedgeUtility.registerCode("demo-codes");
        AiedgeBaseException e = assertThrows(AiedgeBaseException.class, () -> AiedgeUtility.errorCode("DEMO-1", "x"));
        assertEquals("DEMO-1", e.getCode());
        assertEquals("demo x failed", e.getMessage());
        assertEquals("编码 x 失败", assertThrows(AiedgeBaseException.class, () -> AiedgeUtility.errorCode("DEMO-3", "x")).getMessage());
        // Registering the same bundle again, or a map repeating DEMO-2 from it, throws, so a code
        // cannot be registered twice.
        assertThrows(AiedgeBaseException.class, () -> AiedgeUtility.registerCode("demo-codes"));
        assertThrows(AiedgeBaseException.class, () -> AiedgeUtility.registerCode(Map.of("DEMO-2", "again")));

        AiedgeUtility.registerCode(Map.of("MAP-1", "from map"));
        assertEquals("from map", assertThrows(AiedgeBaseException.class, () -> AiedgeUtility.errorCode("MAP-1")).getMessage());
        // Deregistering a map with an unknown key throws and removes nothing, since MAP-1 still
        // resolves afterwards.
        assertThrows(AiedgeBaseException.class, () -> AiedgeUtility.deregisterCode(Map.of("MAP-1", "", "NONE", "")));
        assertEquals("from map", assertThrows(AiedgeBaseException.class, () -> AiedgeUtility.errorCode("MAP-1")).getMessage());
        AiedgeUtility.deregisterCode(Map.of("MAP-1", ""));
        // Once deregistered, MAP-1 still throws but the exception has a null message.
        assertNull(assertThrows(AiedgeBaseException.class, () -> AiedgeUtility.errorCode("MAP-1")).getMessage());
    }

    @Test
    void abstractExceptionReadsItsBundle() {
        DemoAbstractException e = assertThrows(DemoAbstractException.class,
                () -> AiedgeUtility.errorCode(DemoAbstractException.class, "ABS-1", "a", "b"));
        assertEquals("ABS-1", e.getCode());
        assertEquals("abstract a and b", e.getMessage());
        assertEquals("中文 x", new DemoAbstractException("ABS-2", "x").getMessage());
    }
}
