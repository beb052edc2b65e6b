/*
 * Boots AiedgeRestApplication with MockMvc and checks, through HTTP calls to the /demo endpoints,
 * how the framework wraps answers, turns failures into answers and validates fields. A JSON data
 * parameter comes back with result code and info fields added. Each kind of failure becomes a code
 * and info pair in the body. The Is* constraint annotations accept or reject values by their
 * patterns. Every HTTP check goes through call, which parses the response body and never looks at
 * the HTTP status, so the assertions rest on body fields alone.
 */
package com.jalnovia.aiedge.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.aiedge.annotation.IsDate;
import com.jalnovia.aiedge.annotation.IsEmail;
import com.jalnovia.aiedge.annotation.IsHostname;
import com.jalnovia.aiedge.annotation.IsIpV4;
import com.jalnovia.aiedge.annotation.IsIpV6;
import com.jalnovia.aiedge.annotation.IsMobile;
import com.jalnovia.aiedge.annotation.IsUri;
import com.jalnovia.aiedge.basic.util.AiedgeUtility;
import com.jalnovia.aiedge.boot.AiedgeRestApplication;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import lombok.AllArgsConstructor;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * JMap in and out, error answers and validation constraints through the framework as a service joins it.
 */
@SpringBootTest(classes = AiedgeRestApplication.class)
@AutoConfigureMockMvc
class FrameworkWebTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private Validator validator;

    /**
     * Reads the whole response body as text and parses it with fastjson, so each test sees the
     * answer as a JSONObject.
     */
    private JSONObject call(RequestBuilder request) throws Exception {
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    @Test
    void jmapParameterAndAnswer() throws Exception {
        // The data parameter holds a JSON object. Its keys come back at the top level of the
        // answer, next to IPU_RESULT_CODE "0" and IPU_RESULT_INFO "OK", and nested objects keep
        // their structure.
        JSONObject answer = call(get("/demo/echo").param("data", "{\"a\":1,\"b\":{\"c\":\"d\"}}"));
        assertEquals(1, answer.getIntValue("a"));
        assertEquals("d", answer.getJSONObject("b").getString("c"));
        assertEquals("0", answer.getString("IPU_RESULT_CODE"));
        assertEquals("OK", answer.getString("IPU_RESULT_INFO"));

        // A code already present in the data is kept rather than overwritten with "0", while the
        // info still defaults to "OK".
        answer = call(get("/demo/echo").param("data", "{\"IPU_RESULT_CODE\":\"9\"}"));
        assertEquals("9", answer.getString("IPU_RESULT_CODE"));
        assertEquals("OK", answer.getString("IPU_RESULT_INFO"));
    }

    @Test
    void exceptionsBecomeCodeAndInfo() throws Exception {
        // Registers a message template for code WEB-1 in the shared code table. With who set to x,
        // the info comes back as "web x failed", so the {0} placeholder is filled from that value.
        AiedgeUtility.registerCode(Collections.singletonMap("WEB-1", "web {0} failed"));
        JSONObject answer = call(get("/demo/platform").param("data", "{\"code\":\"WEB-1\",\"who\":\"x\"}"));
        assertEquals("WEB-1", answer.getString("IPU_RESULT_CODE"));
        assertEquals("web x failed", answer.getString("IPU_RESULT_INFO"));

        // A numeric business code is returned as given, with the generic info "Internal error". A
        // code that is not a number gives -9 instead.
        answer = call(get("/demo/business").param("data", "{\"code\":\"42\"}"));
        assertEquals("42", answer.getString("IPU_RESULT_CODE"));
        assertEquals("Internal error", answer.getString("IPU_RESULT_INFO"));
        assertEquals("-9", call(get("/demo/business").param("data", "{\"code\":\"not a number\"}")).getString("IPU_RESULT_CODE"));

        // A POST to a GET-only mapping gives code 2 and a message naming the allowed methods.
        answer = call(post("/demo/get").param("name", "n"));
        assertEquals("2", answer.getString("IPU_RESULT_CODE"));
        assertEquals("Method not allowed, only support [GET]", answer.getString("IPU_RESULT_INFO"));

        // A missing required request parameter gives code 1, with the parameter name quoted in the
        // info.
        answer = call(get("/demo/get"));
        assertEquals("1", answer.getString("IPU_RESULT_CODE"));
        assertTrue(answer.getString("IPU_RESULT_INFO").contains("'name'"));

        // Malformed JSON in a request body also maps to code 1, and the parser's message is kept
        // in the info.
        answer = call(post("/demo/form").contentType(MediaType.APPLICATION_JSON).content("{bad"));
        assertEquals("1", answer.getString("IPU_RESULT_CODE"));
        assertTrue(answer.getString("IPU_RESULT_INFO").contains("JSON parse error"));

        // A constraint failure gives code 1 and info written as field path, colon, message. This
        // holds for a JSON body, a bound form object and a validated method argument. In the
        // method-argument case the path is prefixed with the method name, as check.email.
        answer = call(post("/demo/form").contentType(MediaType.APPLICATION_JSON).content("{\"email\":\"nope\"}"));
        assertEquals("1", answer.getString("IPU_RESULT_CODE"));
        assertEquals("email: 不是有效的邮箱地址", answer.getString("IPU_RESULT_INFO"));

        answer = call(get("/demo/bind").param("email", "nope"));
        assertEquals("1", answer.getString("IPU_RESULT_CODE"));
        assertEquals("email: 不是有效的邮箱地址", answer.getString("IPU_RESULT_INFO"));

        answer = call(get("/demo/check").param("email", "nope").param("n", "1"));
        assertEquals("1", answer.getString("IPU_RESULT_CODE"));
        assertEquals("check.email: 不是有效的邮箱地址", answer.getString("IPU_RESULT_INFO"));

        // A value for n that cannot be converted to int is reported with code 1 as well.
        answer = call(get("/demo/check").param("email", "a@b.org").param("n", "x"));
        assertEquals("1", answer.getString("IPU_RESULT_CODE"));
        assertTrue(answer.getString("IPU_RESULT_INFO").contains("required type 'int'"));
    }

    /**
     * Lombok generates the all-fields constructor in field order, so arguments go date, email,
     * hostname, ipV4, ipV6, mobile, uri.
     */
    @AllArgsConstructor
    static class Contact {
        @IsDate String date;
        @IsEmail String email;
        @IsHostname String hostname;
        @IsIpV4 String ipV4;
        @IsIpV6 String ipV6;
        @IsMobile String mobile;
        @IsUri String uri;
    }

    /**
     * Same fields as Contact with required = false. The test shows the values that fail on Contact
     * produce no violations here.
     */
    @AllArgsConstructor
    static class OptionalContact {
        @IsDate(required = false) String date;
        @IsEmail(required = false) String email;
        @IsHostname(required = false) String hostname;
        @IsIpV4(required = false) String ipV4;
        @IsIpV6(required = false) String ipV6;
        @IsMobile(required = false) String mobile;
        @IsUri(required = false) String uri;
    }

    @Test
    void constraintsUseConfiguredPatterns() {
        // Each value here fails on Contact: a day-first date, an email without @, an underscore in
        // a hostname, three IPv4 octets, a non-hex IPv6 group, a mobile starting with 2 and an ftp
        // scheme.
        assertTrue(validator.validate(new OptionalContact("29/02/2024", "a.b.c.org", "Edge_1", "10.0.0", "fe80::g",
                "2381234567", "ftp://example.com")).isEmpty());
        assertTrue(validator.validate(new Contact("2024-02-29", "a.b@c.org", "edge-1.example.com", "10.0.0.1",
                "fe80::1", "13812345678", "https://example.com/x")).isEmpty());
        Set<ConstraintViolation<Contact>> violations = validator.validate(new Contact("29/02/2024", "a.b.c.org",
                "Edge_1", "10.0.0", "fe80::g", "2381234567", "ftp://example.com"));
        // Comparing the set of property paths checks that every one of the seven fields fails,
        // without counting how many violations each field has.
        assertEquals(Set.of("date", "email", "hostname", "ipV4", "ipV6", "mobile", "uri"),
                violations.stream().map(v -> v.getPropertyPath().toString()).collect(Collectors.toSet()));
    }
}
