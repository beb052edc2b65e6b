package com.ai.ipu.nacos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.nacos.api.config.listener.AbstractListener;
import com.alibaba.nacos.api.exception.NacosException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * NacosService against the stand-in, and with no server.
 */
class NacosServiceTest {

    @Test
    void pushIsPulledAndHeardThenRefusedWithoutServer() throws Exception {
        // A nanoTime suffix gives each run its own dataId, so the config starts out absent.
        String dataId = "test-" + System.nanoTime();
        try (NacosStandIn nacos = new NacosStandIn()) {
            NacosService service = new NacosService(nacos.address());
            assertNull(service.pullFromServer(dataId, "TEST_GROUP", 3000));
            service.pushConfigToServer(dataId, "TEST_GROUP", "v1");
            assertEquals("v1", service.pullFromServer(dataId, "TEST_GROUP", 3000));

            BlockingQueue<String> heard = new LinkedBlockingQueue<>();
            service.addListener(dataId, "TEST_GROUP", new AbstractListener() {
                @Override
                public void receiveConfigInfo(String configInfo) {
                    heard.add(configInfo);
                }
            });
            service.pushConfigToServer(dataId, "TEST_GROUP", "v2");
            // Listener delivery is asynchronous, so the queue waits up to 30 seconds for the
            // pushed value.
            assertEquals("v2", heard.poll(30, TimeUnit.SECONDS));
        }
        NacosService down = new NacosService("127.0.0.1:" + NacosStandIn.freePort());
        assertThrows(NacosException.class, () -> down.pushConfigToServer(dataId, "TEST_GROUP", "v3"));
    }
}
