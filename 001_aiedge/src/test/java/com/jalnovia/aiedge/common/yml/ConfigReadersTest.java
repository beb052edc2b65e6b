/*
 * Checks YamlHelper dotted-path lookups, with null for absent paths, the static path constant, and
 * that DateUtils.getTimeInterval counts whole elapsed units.
 */
package com.jalnovia.aiedge.common.yml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jalnovia.aiedge.common.date.DateUtils;
import com.jalnovia.aiedge.spring.SpringBootUtil;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Config readers and date intervals.
 */
class ConfigReadersTest {

    @Test
    void yamlAndSpringBootUtilReadByPathAndKey() throws Exception {
        YamlHelper yaml = new YamlHelper("application.yml");
        assertEquals("aiedge", yaml.getString("aiedge.jwt.alias"));
        assertEquals("600", yaml.getString("aiedge.jwt.expireSecs"));
        assertNull(yaml.getString("aiedge.none.alias"));
        assertEquals("/static/", SpringBootUtil.STATIC_PATH);
    }

    @Test
    void timeIntervalCountsWholeUnits() {
        Date start = new Date(0);
        // 90 minutes plus 5 ms gives 1 whole hour, 90 minutes and 5400005 ms, so partial units are
        // dropped.
        Date end = new Date(90 * 60 * 1000L + 5);
        assertEquals(1, DateUtils.getTimeInterval(start, end, TimeUnit.HOURS));
        assertEquals(90, DateUtils.getTimeInterval(start, end, TimeUnit.MINUTES));
        assertEquals(5400005, DateUtils.getTimeInterval(start, end, TimeUnit.MILLISECONDS));

        // The default zone is swapped for the Berlin case and restored in finally; expecting 3
        // rather than 4 hours shows the interval follows elapsed time, not wall-clock hours.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            // 2026-03-29 00:00 to 04:00 in Berlin spans the one-hour spring-forward gap.
            assertEquals(3, DateUtils.getTimeInterval(new Date(1774738800000L), new Date(1774749600000L), TimeUnit.HOURS));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
