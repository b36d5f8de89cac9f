package server;

import com.lanviza.utils.StringTable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the endpoint the feedback library (feedback.send.FeedbackSender) posts to: takes
 * the form posted for the method named in the query (StringTable.FIRST_TEXT feedback, SECOND_TEXT
 * anonymous feedback), keeps it in memory and answers "ok"; an unknown method gets 404.
 */
public class FeedbackServer {
    /** One posted feedback: the method and the form fields, the screenshot still Base64. */
    public static class Received {
        public final String method;
        public final Map<String, String> fields;

        Received(String method, Map<String, String> fields) {
            this.method = method;
            this.fields = fields;
        }
    }

    private final HttpServer server;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    private FeedbackServer(HttpServer server) {
        this.server = server;
    }

    public static FeedbackServer start(int port) throws IOException {
        FeedbackServer stub = new FeedbackServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = form(exchange.getRequestURI().getRawQuery()).get("method");
        Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean known = StringTable.FIRST_TEXT.equals(method) || StringTable.SECOND_TEXT.equals(method);
        if (known) {
            received.add(new Received(method, fields));
        }
        byte[] answer = (known ? "ok" : "unknown method").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(known ? 200 : 404, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    public List<Received> received() {
        return received;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
