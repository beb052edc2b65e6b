/*
 * Runs the gateway on a random port, with a NacosStandIn server as its config source and a JDK
 * HttpServer backend that echoes each path it receives. Tests run in fixed order and share state:
 * each starts from the route set the previous one left, and route rd from the second test is used
 * by the third. Route changes take effect asynchronously, so checks poll with awaitStatus. Writes
 * through the /dynamic/gateway endpoints are also checked by reading the route list back from
 * Nacos.
 */
package com.jalnovia.aiedge.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.ipu.nacos.NacosService;
import com.ai.ipu.nacos.NacosStandIn;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.aiedge.gateway.authority.config.DefaultAuthorityConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * Access check and routes: the gateway with the Nacos stand-in and a small backend on loopback.
 */
@SpringBootTest(classes = DynamicGatewayApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DynamicGatewayTest {
    /**
     * Data id of the route list in DEFAULT_GROUP; the gateway is pointed at it through
     * nacos.config.data-id.
     */
    private static final String DATA_ID = "gateway-test";
    private static NacosStandIn nacos;
    private static NacosService nacosService;
    private static HttpServer backend;

    @DynamicPropertySource
    static void start(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 picks a free port, and route reads the real port back when it builds route JSON.
        backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.createContext("/", exchange -> {
            // The reply names the path the backend saw, so a test can tell that StripPrefix
            // removed the first segment: /ra/x arrives as /x.
            byte[] body = ("backend:" + exchange.getRequestURI().getPath()).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        backend.start();
        nacos = new NacosStandIn();
        nacosService = new NacosService(nacos.address());
        // The first route list is pushed before the context starts, so route ra is live from the
        // first request.
        nacosService.pushConfigToServer(DATA_ID, "DEFAULT_GROUP", "[" + route("ra", "ra") + "]");
        registry.add("nacos.config.server-addr", nacos::address);
        registry.add("nacos.config.data-id", () -> DATA_ID);
    }

    @AfterAll
    static void stop() {
        nacos.close();
        backend.stop(0);
    }

    @Autowired
    private WebTestClient client;

    @Autowired
    private DefaultAuthorityConfig authorityConfig;

    /**
     * Builds one route definition as JSON that sends any path under /<path>/ to the backend with
     * its first segment stripped. _genkey_0 is the key Spring Cloud Gateway uses for unnamed
     * shortcut arguments.
     */
    private static String route(String id, String path) {
        return "{\"id\":\"" + id + "\",\"uri\":\"http://127.0.0.1:" + backend.getAddress().getPort()
                + "\",\"predicates\":[{\"name\":\"Path\",\"args\":{\"_genkey_0\":\"/" + path + "/**\"}}],"
                + "\"filters\":[{\"name\":\"StripPrefix\",\"args\":{\"_genkey_0\":\"1\"}}]}";
    }

    private int status(String uri) {
        // Returns only the status code, for checks that expect 401 or 404 and do not look at the
        // body.
        return client.get().uri(uri).exchange().returnResult(String.class).getStatus().value();
    }

    private void awaitStatus(String uri, int expected) throws InterruptedException {
        // Polls up to 100 times at 200 ms, about 20 seconds, then asserts once more so that a
        // timeout fails with the URI in the message.
        for (int i = 0; i < 100 && status(uri) != expected; i++) {
            Thread.sleep(200);
        }
        assertEquals(expected, status(uri), uri);
    }

    private String post(String uri, String body) {
        return client.post().uri(uri).contentType(MediaType.APPLICATION_JSON).bodyValue(body).exchange()
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
    }

    private JSONArray nacosRoutes() throws Exception {
        return JSON.parseArray(nacosService.pullFromServer(DATA_ID, "DEFAULT_GROUP", 3000));
    }

    @Test
    @Order(1)
    void routesFollowNacos() throws Exception {
        client.get().uri("/ra/x").exchange().expectStatus().isOk().expectBody(String.class).isEqualTo("backend:/x");
        // Replacing the Nacos list with only rb adds rb and drops ra, so the gateway follows the
        // whole list rather than merging it.
        nacosService.pushConfigToServer(DATA_ID, "DEFAULT_GROUP", "[" + route("rb", "rb") + "]");
        awaitStatus("/rb/x", 200);
        awaitStatus("/ra/x", 404);
    }

    @Test
    @Order(2)
    void endpointsChangeLiveRoutesAndNacosCopy() throws Exception {
        // Empties the Nacos copy first, so the endpoints rebuild it and the first added route is
        // element 0.
        nacosService.pushConfigToServer(DATA_ID, "DEFAULT_GROUP", "{}");
        assertEquals("succeed", post("/dynamic/gateway/addGateway", route("rc", "rc")));
        awaitStatus("/rc/x", 200);
        assertEquals("rc", nacosRoutes().getJSONObject(0).getString("id"));
        assertEquals("succeed", post("/dynamic/gateway/addGateway", route("rd", "rd")));
        awaitStatus("/rd/x", 200);
        assertEquals(2, nacosRoutes().size());

        // Updating rc with the same id but a new path moves the route from /rc to /re, both in the
        // gateway and in Nacos.
        assertEquals("succeed", post("/dynamic/gateway/updateGatewayById?gatewayId=rc", route("rc", "re")));
        awaitStatus("/re/x", 200);
        awaitStatus("/rc/x", 404);
        assertTrue(nacosRoutes().toJSONString().contains("/re/**"));
        // The body can arrive in several chunks, so they are joined before searching.
        List<String> all = client.get().uri("/dynamic/gateway/getAllGateways").exchange().expectStatus().isOk()
                .returnResult(String.class).getResponseBody().collectList().block();
        assertTrue(String.join("", all).contains("\"id\":\"rd\""));
        assertTrue(String.join("", all).contains("/re/**"));

        // An update whose body carries a different id replaces rc entirely: rf appears, re goes
        // away, and Nacos holds rd and rf.
        assertEquals("succeed", post("/dynamic/gateway/updateGatewayById?gatewayId=rc", route("rf", "rf")));
        awaitStatus("/rf/x", 200);
        awaitStatus("/re/x", 404);
        assertEquals(Set.of("rd", "rf"), nacosRoutes().stream().map(r -> ((JSONObject) r).getString("id")).collect(Collectors.toSet()));
        // An unknown gatewayId answers failed, and the route in the body is not added.
        assertEquals("failed", post("/dynamic/gateway/updateGatewayById?gatewayId=nope", route("nope", "ng")));
        assertEquals(404, status("/ng/x"));
        // An empty id is refused with a server error and leaves the Nacos list at two routes.
        client.post().uri("/dynamic/gateway/addGateway").contentType(MediaType.APPLICATION_JSON)
                .bodyValue(route("", "nid")).exchange().expectStatus().is5xxServerError();
        assertEquals(2, nacosRoutes().size());
    }

    @Test
    @Order(3)
    void accessNeedsAllowListOrCredentials() throws Exception {
        // The allow list is a mutable bean property, so it is saved here and put back in finally
        // to keep the change from outliving this test.
        List<String> allowList = authorityConfig.getAllowList();
        try {
            // With only an address that is not the client's, the management endpoint needs
            // credentials, and wrong ones on a route give 401.
            authorityConfig.setAllowList(List.of("10.9.9.9"));
            assertEquals(401, status("/dynamic/gateway/getAllGateways"));
            assertEquals(401, status("/rd/x?username=admin&password=wrong"));
            // The admin/admin pair in the query is accepted, and awaitStatus absorbs any lag.
            awaitStatus("/rd/x?username=admin&password=admin", 200);
            authorityConfig.setAllowList(List.of("10.9.9.9", "127.0.0.0/8"));
            awaitStatus("/rd/x", 200);
        } finally {
            authorityConfig.setAllowList(allowList);
        }
    }
}
