/*
 * Starts the framework as a service's main would, checking that a missing --server.port is
 * refused, and that with port 0 the main class, the actual port and the process id are recorded.
 */
package com.jalnovia.aiedge.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalnovia.aiedge.basic.util.AiedgeBaseException;
import com.jalnovia.aiedge.basic.util.MainUtil;
import com.jalnovia.aiedge.demo.DemoController;
import com.jalnovia.aiedge.spring.SpringBootUtil;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * A service whose main calls AiedgeRestApplication.start.
 */
class AiedgeRestApplicationTest {

    @Test
    void startNeedsServerPortThenRecordsPortAndPid() throws Exception {
        AiedgeBaseException refused = assertThrows(AiedgeBaseException.class,
                () -> AiedgeRestApplication.start(new String[] {"--spring.application.name=demo"}));
        assertEquals("需要指定[--server.port]参数", refused.getMessage());

        // The pid file is deleted first so the read below shows only what this start wrote.
        Files.deleteIfExists(Paths.get("target/aiedge-test.pid"));
        AiedgeRestApplication.start(new String[] {"--server.port=0"});
        try {
            assertEquals(AiedgeRestApplicationTest.class, MainUtil.takeMainClass());
            // Port 0 asks for a random port, so the recorded port must be the one actually bound,
            // matching local.server.port.
            assertNotEquals("0", SpringBootUtil.getServerPort());
            assertEquals(SpringBootUtil.getServerPort(), DemoController.lastContext().getEnvironment().getProperty("local.server.port"));
            assertEquals(String.valueOf(ProcessHandle.current().pid()),
                    new String(Files.readAllBytes(Paths.get("target/aiedge-test.pid"))));
        } finally {
            // Closing the context stops the embedded server even when an assertion has failed.
            DemoController.lastContext().close();
        }
    }
}
