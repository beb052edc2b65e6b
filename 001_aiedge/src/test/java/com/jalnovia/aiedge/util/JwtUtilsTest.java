/*
 * Checks the in-memory JwtUtils flow on one Spring context. A signed token validates and carries
 * its subject, and a reject mark blocks it until removed. A reissue under the same id supersedes
 * it, a permit brings it back, and expireJwt ends the new token. A second test switches the shared
 * JwtConfiguration to jwe for one token, restores jws in finally, and then shows an expired token
 * makes validateJwt throw rather than return false.
 */
package com.jalnovia.aiedge.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovia.aiedge.boot.AiedgeRestApplication;
import com.jalnovia.aiedge.config.JwtConfiguration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * JWT with tokens kept in memory (JwtManager).
 */
@SpringBootTest(classes = AiedgeRestApplication.class)
@AutoConfigureMockMvc
class JwtUtilsTest {

    @Autowired
    private JwtUtils jwtUtils;

    @Autowired
    private JwtConfiguration jwtConfig;

    @Test
    void jwsIsRejectedReissuedPermittedAndExpired() {
        // The last argument is a lifetime. A token given 1 is expired after 1.2 seconds, while 0
        // here still validates.
        String jws = jwtUtils.addJwt("mem-1", "aiedge", "app", "alice", 0);
        assertTrue(jwtUtils.validateJwt(jws));
        assertEquals("alice", jwtUtils.getClaimsFromJwt(jws).getSubject());

        jwtUtils.addRejectJwt(jws);
        assertFalse(jwtUtils.validateJwt(jws));
        jwtUtils.delRejectJwt(jws);
        assertTrue(jwtUtils.validateJwt(jws));

        String again = jwtUtils.addJwt("mem-1", "aiedge", "app", "alice", 300);
        assertFalse(jwtUtils.validateJwt(jws));
        assertTrue(jwtUtils.validateJwt(again));

        jwtUtils.addPermitJwt(jws);
        assertTrue(jwtUtils.validateJwt(jws));
        jwtUtils.delPermitJwt(jws);
        assertFalse(jwtUtils.validateJwt(jws));

        assertTrue(jwtUtils.expireJwt(again));
        assertFalse(jwtUtils.validateJwt(again));
    }

    @Test
    void jweValidatesAndAnOutdatedTokenIsRefused() throws Exception {
        jwtConfig.setValidateType("jwe");
        try {
            String jwe = jwtUtils.addJwt("mem-2", null, null, "bob", 0);
            // A compact JWE has five dot-separated parts, where a JWS has three.
            assertEquals(5, jwe.split("\\.").length);
            assertTrue(jwtUtils.validateJwt(jwe));
            assertEquals("bob", jwtUtils.getClaimsFromJwt(jwe).getSubject());
        } finally {
            // jwtConfig is the context's shared bean, so the type must go back to jws for any
            // later test.
            jwtConfig.setValidateType("jws");
        }
        String shortLived = jwtUtils.addJwt("mem-3", null, null, null, 1);
        Thread.sleep(1200);
        // Past its lifetime, the token makes validateJwt throw IllegalStateException instead of
        // returning false.
        assertThrows(IllegalStateException.class, () -> jwtUtils.validateJwt(shortLived));
    }
}
