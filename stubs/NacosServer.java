/*
 * Stand-in for the Nacos config server, for running and testing this project without one.
 * It is not Nacos: it keeps configs in memory only and answers just the HTTP calls that
 * nacos-client 1.4.x makes for getConfig, publishConfig and config listeners.
 * Run: java stubs/NacosServer.java [port]   (default port 8848)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class NacosServer {
    private static final String WORD = "\u0002";
    private static final String LINE = "\u0001";
    private static final Map<String, String> CONFIGS = new ConcurrentHashMap<>();
    private static final Object CHANGED = new Object();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8848;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/nacos/v1/cs/configs", NacosServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Nacos stand-in listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/listener")) {
                listen(exchange, params.getOrDefault("Listening-Configs", ""));
            } else if ("POST".equals(exchange.getRequestMethod())) {
                CONFIGS.put(key(params.get("dataId"), params.get("group"), params.get("tenant")), params.getOrDefault("content", ""));
                synchronized (CHANGED) {
                    CHANGED.notifyAll();
                }
                reply(exchange, 200, "true");
            } else {
                String content = CONFIGS.get(key(params.get("dataId"), params.get("group"), params.get("tenant")));
                reply(exchange, content == null ? 404 : 200, content == null ? "config data not exist" : content);
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    /** Answers the entries whose md5 differs from the stored content, holding until one does or the timeout passes. */
    private static void listen(HttpExchange exchange, String listening) throws Exception {
        String noHangup = exchange.getRequestHeaders().getFirst("Long-Pulling-Timeout-No-Hangup");
        String timeout = exchange.getRequestHeaders().getFirst("Long-Pulling-Timeout");
        long deadline = System.currentTimeMillis() + (timeout == null ? 30000 : Long.parseLong(timeout)) - 500;
        String changed = changed(listening);
        synchronized (CHANGED) {
            while (changed.isEmpty() && !"true".equals(noHangup) && System.currentTimeMillis() < deadline) {
                CHANGED.wait(Math.max(1, deadline - System.currentTimeMillis()));
                changed = changed(listening);
            }
        }
        reply(exchange, 200, URLEncoder.encode(changed, "UTF-8"));
    }

    private static String changed(String listening) throws Exception {
        StringBuilder changed = new StringBuilder();
        for (String entry : listening.split(LINE)) {
            String[] parts = entry.split(WORD, -1);
            if (parts.length < 3) {
                continue;
            }
            String tenant = parts.length > 3 ? parts[3] : null;
            String content = CONFIGS.get(key(parts[0], parts[1], tenant));
            if (!md5(content).equals(parts[2])) {
                changed.append(parts[0]).append(WORD).append(parts[1]);
                if (tenant != null) {
                    changed.append(WORD).append(tenant);
                }
                changed.append(LINE);
            }
        }
        return changed.toString();
    }

    private static String md5(String content) throws Exception {
        if (content == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String key(String dataId, String group, String tenant) {
        return dataId + WORD + (group == null || group.isEmpty() ? "DEFAULT_GROUP" : group) + WORD + (tenant == null ? "" : tenant);
    }

    /** Query and form-body parameters together. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[] {exchange.getRequestURI().getRawQuery(), body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
