/*
 * Runs JwtUtils with aiedge.jwt.type=redis against a redis-server process that this class starts
 * itself, and checks the keys each operation leaves. jwt:<id> holds the issued token, and
 * reject:<id> marks a rejected one. Reissuing under the same id clears the reject mark and makes
 * the old token fail. A permit lets the old token pass again, and expireJwt deletes the jwt key.
 */
package com.jalnovia.aiedge.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovia.aiedge.boot.AiedgeRestApplication;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * JWT with aiedge.jwt.type: redis, against a redis-server started on a free loopback port.
 */
@SpringBootTest(classes = AiedgeRestApplication.class, properties = "aiedge.jwt.type=redis")
class JwtUtilsRedisTest {
    /**
     * Static because the property source method runs before any test instance exists; stopRedis
     * uses the same handle.
     */
    private static Process redis;

    @DynamicPropertySource
    static void startRedis(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 asks the OS for a free port, which is released when the socket closes so that
        // redis-server can bind it.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // --save "" turns off snapshots, so nothing is written to disk; inheritIO sends the server
        // output to the test console.
        redis = new ProcessBuilder("redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1", "--save", "")
                .inheritIO().start();
        // Tries a TCP connect every 100 ms. After about 100 failures, roughly ten seconds, the
        // last connect error is rethrown and the context does not start.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (i > 100) throw e;
                Thread.sleep(100);
            }
        }
        // Registered only after the server accepts connections, so the Redis template connects to
        // the process started here.
        registry.add("spring.redis.host", () -> "127.0.0.1");
        registry.add("spring.redis.port", () -> port);
    }

    @AfterAll
    static void stopRedis() {
        redis.destroy();
    }

    @Autowired
    private JwtUtils jwtUtils;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void tokensAndMarksLiveInRedis() {
        String jws = jwtUtils.addJwt("redis-1", "aiedge", null, "carol", 0);
        assertEquals(jws, redisTemplate.opsForValue().get("jwt:redis-1"));
        assertTrue(jwtUtils.validateJwt(jws));

        jwtUtils.addRejectJwt(jws);
        assertTrue(redisTemplate.hasKey("reject:redis-1"));
        assertFalse(jwtUtils.validateJwt(jws));

        // Reissuing under the same id with a lifetime of 300 clears the reject mark, and from then
        // on the first token no longer validates.
        String again = jwtUtils.addJwt("redis-1", "aiedge", null, "carol", 300);
        assertFalse(redisTemplate.hasKey("reject:redis-1"));
        assertTrue(jwtUtils.validateJwt(again));
        assertFalse(jwtUtils.validateJwt(jws));

        // A permit makes the old token valid again, and delPermitJwt removes that exception.
        jwtUtils.addPermitJwt(jws);
        assertTrue(jwtUtils.validateJwt(jws));
        jwtUtils.delPermitJwt(jws);

        assertTrue(jwtUtils.expireJwt(again));
        assertFalse(redisTemplate.hasKey("jwt:redis-1"));
        assertFalse(jwtUtils.validateJwt(again));
    }
}
