/*
 * Stand-in for the library's backend, which can't be had here: a small HTTP server on loopback that
 * answers the library's calls from what it receives. A check answers the vid sent, or a new one,
 * with URLs built from this server's own address; an init answers a new sid and rid. Events, video
 * and visitor calls are kept in memory, listed at GET /received, and answered ok. A check or init
 * without an api key is refused, and so is a call to any other path.
 *
 * On its own: java stubs/backend/StubServer.java PORT   (0 takes any free port)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final String NO_KEY = "{\"ok\":false,\"error\":\"api key missing\"}";
    private static final String UNKNOWN_PATH = "{\"ok\":false,\"error\":\"unknown path\"}";
    private final HttpServer server;
    private final List<String[]> received = new ArrayList<>();
    public final String url;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Listening on " + new StubServer(Integer.parseInt(args[0])).url);
    }

    /** The bodies of the calls received at this path, in order. */
    public synchronized List<String> received(String path) {
        List<String> bodies = new ArrayList<>();
        for (String[] call : received) {
            if (call[0].equals(path)) {
                bodies.add(call[1]);
            }
        }
        return bodies;
    }

    public void stop() {
        server.stop(0);
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : "";
    }

    private synchronized String answer(String path, String body) {
        if (path.equals("/received")) {
            StringBuilder list = new StringBuilder("[");
            for (String[] call : received) {
                list.append(list.length() > 1 ? "," : "").append("{\"path\":\"").append(call[0]).append("\",\"body\":").append(call[1]).append('}');
            }
            return list.append(']').toString();
        }
        received.add(new String[]{path, body});
        switch (path) {
            case "/check":
            case "/init":
                if (field(body, "key").isEmpty()) {
                    return NO_KEY;
                }
                if (path.equals("/init")) {
                    String sid = UUID.randomUUID().toString();
                    String rid = UUID.randomUUID().toString();
                    return String.format("{\"ok\":true,\"sid\":\"%s\",\"rid\":\"%s\",\"playUrl\":\"%s/play/%s/%s\"}", sid, rid, url, sid, rid);
                }
                String vid = field(body, "vid").isEmpty() ? UUID.randomUUID().toString() : field(body, "vid");
                return String.format("{\"ok\":true,\"vid\":\"%s\",\"visitorUrl\":\"%s/visitors/%s\",\"writerHost\":\"%s\","
                        + "\"recording\":true,\"analytics\":true,\"api\":true}", vid, url, vid, url);
            case "/events":
            case "/video":
            case "/visitor":
                return "{\"ok\":true}";
            default:
                return UNKNOWN_PATH;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer = answer(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = answer == NO_KEY ? 403 : answer == UNKNOWN_PATH ? 404 : 200;
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
