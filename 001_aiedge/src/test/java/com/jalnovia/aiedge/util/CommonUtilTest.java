/*
 * Calls CommonUtil's static helpers on MockHttpServletRequest objects. It checks how query
 * parameters and a JSON body merge into one map, and switches the os.name system property to check
 * the line separator picked for each system family.
 */
package com.jalnovia.aiedge.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.jalnovia.aiedge.data.JMap;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Request parameters, and line separators by operating system.
 */
class CommonUtilTest {

    @Test
    void getParameterMergesQueryAndJson() {
        MockHttpServletRequest query = new MockHttpServletRequest();
        query.addParameter("dataId", "d");
        // A leading ? on a parameter name is dropped, so ?groupId becomes groupId.
        query.addParameter("?groupId", "g");
        assertEquals(Map.of("dataId", "d", "groupId", "g"), CommonUtil.getParameter(query));

        // A body alone, with no query parameters, gives its keys at the top level of the map.
        Map<String, Object> body = CommonUtil.getParameter(new MockHttpServletRequest(), JSON.parseObject("{\"dataId\":\"b\"}"));
        assertEquals("b", body.get("dataId"));

        // With both query parameters and a body, the query keys stay at the top level and the body
        // goes under data as a JMap.
        Map<String, Object> both = CommonUtil.getParameter(query, JSON.parseObject("{\"x\":1}"));
        assertEquals("d", both.get("dataId"));
        assertEquals(1, ((JMap) both.get("data")).getInt("x"));

        MockHttpServletRequest data = new MockHttpServletRequest();
        data.addParameter("data", "{\"y\":2}");
        // A data parameter holding JSON is replaced by its parsed contents rather than kept as a
        // key.
        assertEquals(Map.of("y", 2), CommonUtil.getParameter(data));
    }

    @Test
    void crlfFollowsOs() {
        // os.name is global to the JVM, so it is saved and restored in finally to keep other tests
        // from seeing the changed value.
        String os = System.getProperty("os.name");
        try {
            System.setProperty("os.name", "Windows 10");
            assertEquals("\r\n", CommonUtil.getCRLF());
            System.setProperty("os.name", "Mac OS X");
            assertEquals("\r", CommonUtil.getCRLF());
            // A name that is neither Windows nor Mac counts as Other and gets "\n".
            System.setProperty("os.name", "SunOS");
            assertEquals("Other", CommonUtil.getOs());
            assertEquals("\n", CommonUtil.getCRLF());
        } finally {
            System.setProperty("os.name", os);
        }
    }
}
