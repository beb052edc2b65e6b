/*
 * Starts a separate JVM that runs a stub Nacos server source file on a free loopback port, and
 * blocks until that port accepts a TCP connection. close stops the process and waits for it to
 * exit, so try-with-resources bounds its lifetime.
 */
package com.ai.ipu.nacos;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;

/**
 * Test helper: runs the Nacos stand-in, stubs/NacosServer.java, on a free loopback port until closed.
 */
public class NacosStandIn implements AutoCloseable {
    private final int port;
    private final Process process;

    public NacosStandIn() throws Exception {
        port = freePort();
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "../stubs/NacosServer.java", String.valueOf(port)).inheritIO().start();
        // Retries every 100 ms and rethrows the connect error once more than 300 attempts have
        // failed, about 30 seconds.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (i > 300) throw e;
                Thread.sleep(100);
            }
        }
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public String address() {
        return "127.0.0.1:" + port;
    }

    @Override
    public void close() {
        process.destroy();
        process.onExit().join();
    }
}
