/*
 * Checks that InstanceManager.createBean returns one cached instance per class and constructor
 * arguments, and refuses a class with a non-final instance field by throwing AiedgeBaseException.
 */
package com.jalnovia.aiedge.basic.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalnovia.aiedge.basic.util.AiedgeBaseException;

import org.junit.jupiter.api.Test;

/**
 * Singletons from InstanceManager.createBean.
 */
public class InstanceManagerTest {

    public static class Stateless {
        private final String name = "stateless";
    }

    public static class Greeting {
        private final String text;

        public Greeting(String text) {
            this.text = text;
        }
    }

    public static class Stateful {
        private int count;
    }

    @Test
    void createBeanCachesAndRefusesMutableFields() throws Exception {
        assertSame(InstanceManager.createBean(Stateless.class), InstanceManager.createBean(Stateless.class));
        Greeting hi = InstanceManager.createBean(Greeting.class, new Object[] {"hi"}, null);
        assertEquals("hi", hi.text);
        // The same class with equal arguments gives back the very instance from the earlier call.
        assertSame(hi, InstanceManager.createBean(Greeting.class, new Object[] {"hi"}, null));
        // "Aa" and "BB" have the same hash code.
        assertEquals("Aa", InstanceManager.createBean(Greeting.class, new Object[] {"Aa"}, null).text);
        // Distinct instances are required here despite colliding hashes, so caching must compare
        // the arguments themselves.
        assertEquals("BB", InstanceManager.createBean(Greeting.class, new Object[] {"BB"}, null).text);
        // Stateful's plain int field makes it mutable, so it must be refused.
        assertThrows(AiedgeBaseException.class, () -> InstanceManager.createBean(Stateful.class));
    }
}
