/*
 * Starts the service on a random port, with Sentinel's command port set to a free port and Nacos
 * pointed at a NacosStandIn server. Each test first sets rules by posting to the command port,
 * then calls the /sentinel/save<Kind>Rule endpoints and reads the saved JSON back from Nacos.
 * Tests run in order because the last one closes Nacos for good. Ids come from the query string or
 * the JSON body, and when neither is given, from configuration.
 */
package com.jalnovia.aiedge.sentinel.savesentinelrule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.ipu.nacos.NacosService;
import com.ai.ipu.nacos.NacosStandIn;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.aiedge.boot.AiedgeRestApplication;
import com.jalnovia.aiedge.sentinel.savesentinelrule.config.AiedgeSentinelConfig;

import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Rules set through Sentinel's command port, as a dashboard sets them, saved to the Nacos stand-in.
 */
@SpringBootTest(classes = AiedgeRestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SaveSentinelRuleTest {
    private static NacosStandIn nacos;
    private static NacosService nacosReader;
    /**
     * Picked before the context starts, so the Sentinel property and setRules use the same port.
     */
    private static int commandPort;

    @DynamicPropertySource
    static void start(DynamicPropertyRegistry registry) throws Exception {
        nacos = new NacosStandIn();
        nacosReader = new NacosService(nacos.address());
        commandPort = NacosStandIn.freePort();
        registry.add("nacos.config.server-addr", nacos::address);
        registry.add("spring.cloud.sentinel.transport.port", () -> commandPort);
    }

    @AfterAll
    static void stop() {
        nacos.close();
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private AiedgeSentinelConfig sentinelConfig;

    /**
     * Posts data=<url-encoded JSON> as a form to the command port and expects the reply success.
     */
    private static void setRules(String command, String rules) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(new java.net.URI("http://127.0.0.1:" + commandPort + "/" + command))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("data=" + URLEncoder.encode(rules, "UTF-8"))).build();
        // Connection errors are retried every 100 ms for about ten seconds, because the command
        // port may not be listening yet. A reply other than success fails the assertion at once.
        for (int i = 0; ; i++) {
            try {
                assertEquals("success", HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
                return;
            } catch (java.io.IOException e) {
                if (i > 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    /**
     * Builds the path from the kind, so Flow gives /sentinel/saveFlowRule, and sends body as JSON.
     */
    private JSONObject save(String rule, String query, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return JSON.parseObject(rest.postForObject("/sentinel/save" + rule + "Rule" + query,
                new HttpEntity<>(body, headers), String.class));
    }

    private JSONObject saved(String dataId, String groupId) throws Exception {
        // Takes the first rule of the saved array, which is enough because each test sets one rule
        // per kind.
        return JSON.parseArray(nacosReader.pullFromServer(dataId, groupId, 3000)).getJSONObject(0);
    }

    @Test
    @Order(1)
    void flowRuleSetThroughSentinelIsSavedUnderGivenIds() throws Exception {
        // In Sentinel flow rules, grade 1 with count 5 is a QPS limit of 5. Reading the count back
        // shows the rule reached Nacos unchanged.
        setRules("setRules?type=flow", "[{\"resource\":\"/hello\",\"count\":5,\"grade\":1}]");
        // dataId and groupId in the query name where the rules go. A successful answer also
        // carries a result field.
        JSONObject answer = save("Flow", "?dataId=flow-q&groupId=G1", null);
        assertEquals("0", answer.getString("IPU_RESULT_CODE"));
        assertTrue(answer.containsKey("result"));
        assertEquals(5, saved("flow-q", "G1").getIntValue("count"));
    }

    @Test
    @Order(2)
    void eachKindSavedUnderBodyIdsOrConfiguredIds() throws Exception {
        setRules("setRules?type=degrade", "[{\"resource\":\"/hello\",\"count\":0.5,\"grade\":0,\"timeWindow\":10}]");
        setRules("setRules?type=system", "[{\"qps\":100}]");
        setRules("setRules?type=authority", "[{\"resource\":\"/hello\",\"limitApp\":\"appA\",\"strategy\":0}]");
        // Parameter flow rules have their own command, setParamFlowRules, rather than setRules
        // with a type.
        setRules("setParamFlowRules", "[{\"resource\":\"/hello\",\"paramIdx\":0,\"count\":3,\"grade\":1}]");
        for (String rule : new String[] {"Degrade", "System", "Authority", "ParamFlow"}) {
            // Here the ids come from the JSON body: each kind is saved under data id body-<Kind>
            // in group G2.
            assertEquals("0", save(rule, "", "{\"dataId\":\"body-" + rule + "\",\"groupId\":\"G2\"}").getString("IPU_RESULT_CODE"));
        }
        assertEquals(10, saved("body-Degrade", "G2").getIntValue("timeWindow"));
        assertEquals(100, saved("body-System", "G2").getIntValue("qps"));
        assertEquals("appA", saved("body-Authority", "G2").getString("limitApp"));
        assertEquals(0, saved("body-ParamFlow", "G2").getIntValue("paramIdx"));

        // Pairs each endpoint kind with the suffix of its configured data id; ParamFlow maps to
        // param.
        String[][] configured = {{"Flow", "flow"}, {"Degrade", "degrade"}, {"System", "system"},
                {"Authority", "authority"}, {"ParamFlow", "param"}};
        for (String[] kind : configured) {
            // With no ids in the query or the body, rules go to savesentinelrule-sentinel-<suffix>
            // in SENTINEL_GROUP, taken from configuration.
            assertEquals("0", save(kind[0], "", null).getString("IPU_RESULT_CODE"));
            assertFalse(saved("savesentinelrule-sentinel-" + kind[1], "SENTINEL_GROUP").isEmpty());
        }
    }

    @Test
    @Order(3)
    void missingGroupAndNacosDownGiveErrorAnswers() {
        // An empty configured group with no ids given makes the save answer -1 with no result. The
        // group is restored in finally because the bean is shared.
        sentinelConfig.setGroupId("");
        try {
            JSONObject answer = save("System", "", null);
            assertEquals("-1", answer.getString("IPU_RESULT_CODE"));
            assertFalse(answer.containsKey("result"));
        } finally {
            sentinelConfig.setGroupId("SENTINEL_GROUP");
        }
        // Closing Nacos here is why this test runs last. A save then answers -1 rather than
        // throwing.
        nacos.close();
        JSONObject answer = save("Flow", "?dataId=flow-q&groupId=G1", null);
        assertEquals("-1", answer.getString("IPU_RESULT_CODE"));
        assertFalse(answer.containsKey("result"));
    }
}
