/*
 * Starts the application with token checking on and the result fields renamed to CODE and INFO. It
 * then checks through MockMvc which URIs demand a token header, and that a token from
 * JwtUtils.addJwt lets a request through. A second test builds AiedgeRestConfiguration by hand
 * with only a JwtConfiguration set. It shows that interceptor registration does not throw when no
 * exclude list is configured.
 */
package com.jalnovia.aiedge.demo;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.aiedge.boot.AiedgeRestApplication;
import com.jalnovia.aiedge.boot.AiedgeRestConfiguration;
import com.jalnovia.aiedge.config.JwtConfiguration;
import com.jalnovia.aiedge.util.JwtUtils;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;

/**
 * The token check, and the result field names taken from aiedge.restful.resultCode|resultInfo.
 */
@SpringBootTest(classes = AiedgeRestApplication.class, properties = {"aiedge.jwt.validate=true",
        "aiedge.restful.resultCode=CODE", "aiedge.restful.resultInfo=INFO"})
@AutoConfigureMockMvc
class TokenCheckTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JwtUtils jwtUtils;

    private JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    @Test
    void tokenGuardsAllowedUris() throws Exception {
        // Without a token, or with one that does not parse, the answer is code 3 and a fixed
        // message under the renamed keys, and the echoed data is absent.
        JSONObject refused = call(get("/demo/echo"));
        assertEquals("3", refused.getString("CODE"));
        assertEquals("Permission denied.Check token, please.", refused.getString("INFO"));
        assertEquals("3", call(get("/demo/echo").header("token", "not-a-token")).getString("CODE"));

        // A token with only an id and 0 as the last argument is accepted. The echoed a shows the
        // request reached the endpoint.
        String token = jwtUtils.addJwt("web-1", null, null, null, 0);
        JSONObject passed = call(get("/demo/echo").header("token", token).param("data", "{\"a\":1}"));
        assertEquals("0", passed.getString("CODE"));
        assertEquals("OK", passed.getString("INFO"));
        assertEquals(1, passed.getIntValue("a"));

        // /demo/ignored and /demo/open pass without a token, as does a path outside /demo, so the
        // check covers only part of the URI space.
        assertEquals("0", call(get("/demo/ignored")).getString("CODE"));
        assertEquals("0", call(get("/demo/open")).getString("CODE"));
        assertEquals("0", call(get("/other/echo")).getString("CODE"));
    }

    @Test
    void tokenCheckStartsWithoutExcludeUris() {
        JwtConfiguration jwtConfig = new JwtConfiguration();
        jwtConfig.setValidate(true);
        AiedgeRestConfiguration configuration = new AiedgeRestConfiguration();
        // The field is filled by reflection, which leaves every other field of the configuration
        // at its default, including any exclude URIs.
        ReflectionTestUtils.setField(configuration, "jwtConfig", jwtConfig);
        assertDoesNotThrow(() -> configuration.addInterceptors(new InterceptorRegistry()));
    }
}
