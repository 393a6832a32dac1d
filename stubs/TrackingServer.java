/*
 * Stand-in for the tracking server, on 127.0.0.1: POST /execute answers the pin key of (api_key,
 * android_id), random the first time; POST /event takes an event; GET /NAME serves DIR's file NAME.
 * Start: java stubs/TrackingServer.java PORT DIR
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class TrackingServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Tracking server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Map<String, String> pinKeys = new HashMap<>();
        server.createContext("/", exchange -> handle(exchange, dir, pinKeys));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File dir, Map<String, String> pinKeys)
            throws IOException {
        String path = exchange.getRequestURI().getPath();
        String request = exchange.getRequestMethod() + " " + path;
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String apiKey = fields.getOrDefault("api_key", "");
        File file = new File(dir, path);
        int status = 404;
        byte[] answer = new byte[0];
        if (request.equals("POST /execute")) {
            status = apiKey.isEmpty() ? 400 : 200;
            answer = status == 400 ? answer : pinKeys.computeIfAbsent(apiKey + "\n" + fields.get("android_id"),
                    k -> UUID.randomUUID().toString()).getBytes("UTF-8");
        } else if (request.equals("POST /event")) {
            status = apiKey.isEmpty() || fields.getOrDefault("event_code", "").isEmpty() ? 400 : 200;
        } else if (request.startsWith("GET ") && file.isFile()) {
            status = 200;
            answer = Files.readAllBytes(file.toPath());
        }
        System.out.println(request + " " + fields + " -> " + status + " "
                + (path.equals("/execute") ? new String(answer, "UTF-8") : answer.length + " bytes"));
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
