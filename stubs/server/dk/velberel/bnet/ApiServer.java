package dk.velberel.bnet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server, which can't be had here: the tests start it on 127.0.0.1.
 */
public class ApiServer {
    public final Map<String, String> sessionTokens = new ConcurrentHashMap<>();
    public final Map<Integer, JSONObject> answers = new ConcurrentHashMap<>();

    private final HttpServer server;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/auth/", this::auth);
        server.createContext("/questionnaire/", this::questionnaire);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void auth(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/auth/UnattendedToken")) {
            send(exchange, 200, "<html><body>NemID</body></html>");
            return;
        }
        final Matcher logonId = Pattern.compile("(^|&)logonid=([^&]+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
        if (!logonId.find()) {
            send(exchange, 400, "");
            return;
        }
        final String token = UUID.randomUUID().toString();
        sessionTokens.put(logonId.group(2), token);
        exchange.getResponseHeaders().set("X-SessionToken", token);
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private void questionnaire(HttpExchange exchange) throws IOException {
        final Matcher path = Pattern.compile("/questionnaire/(\\d+)/answer").matcher(exchange.getRequestURI().getPath());
        if (!path.matches() || !exchange.getRequestMethod().equals("PUT")) {
            send(exchange, 404, "");
            return;
        }
        try {
            final JSONObject answer = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answers.put(Integer.parseInt(path.group(1)), answer);
            send(exchange, 200, answer.toString());
        } catch (JSONException e) {
            send(exchange, 400, "");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
