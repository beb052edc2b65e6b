/*
 * Exercises JsonMap and JsonList: typed getters with defaults, nested maps and lists that write
 * through to their parent, loading JSON from a UTF-8 stream and from a reader, conversion to a
 * bean, and a defaulted getJMap that returns a copy.
 */
package com.jalnovia.aiedge.data.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovia.aiedge.data.JList;
import com.jalnovia.aiedge.data.JMap;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * JsonMap and JsonList data.
 */
class JsonMapTest {

    public static class User {
        public String name;
        public int age;
    }

    @Test
    void nestedDataTypedGettersLoadAndToObject() throws Exception {
        JsonMap map = new JsonMap("{\"n\":3,\"flag\":true,\"price\":1.5,\"big\":12345678901,"
                + "\"user\":{\"name\":\"ann\"},\"tags\":[\"a\",{\"k\":\"v\"},[1,2]]}");
        assertEquals(3, map.getInt("n"));
        assertEquals(7, map.getInt("none", 7));
        assertTrue(map.getBoolean("flag"));
        assertEquals(1.5, map.getDouble("price"));
        assertEquals(12345678901L, map.getLong("big"));
        assertEquals("dflt", map.getString("none", "dflt"));

        // getJMap stores its wrapper in place of the raw nested object, so this put is seen by
        // later lookups.
        map.getJMap("user").put("age", 5);
        assertEquals(5, map.getJMap("user").getInt("age"));
        assertEquals(5, map.getJMap("user").toObject(User.class).age);

        JList tags = map.getJList("tags");
        assertEquals("a", tags.get(0));
        assertEquals("v", tags.getJMap(1).getString("k"));
        assertEquals(2, tags.getJList(2).size());
        // add goes to the underlying array, so the parent map's serialization includes "b".
        tags.add("b");
        assertEquals("[\"a\",{\"k\":\"v\"},[1,2],\"b\"]", map.getJList("tags").toJSONString());

        JMap loaded = new JsonMap();
        // The second load merges into the same map; keys from the first load stay.
        loaded.load(new ByteArrayInputStream("{\"名\":\"值\"}".getBytes(StandardCharsets.UTF_8)));
        loaded.load(new StringReader("{\"more\":[1]}"));
        assertEquals("值", loaded.getString("名"));
        assertEquals(1, loaded.getJList("more").size());
    }

    @Test
    void getJMapWithDefaultGivesACopy() {
        JsonMap map = new JsonMap("{\"user\":{}}");
        // With a default argument the returned map is detached, so the put leaves the parent's
        // text unchanged.
        map.getJMap("user", null).put("age", 99);
        assertEquals("{\"user\":{}}", map.toString());
    }
}
