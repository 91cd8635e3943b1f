/*
 * Answers on a free loopback port picked at start, unlike the real service's fixed address, so
 * callers must take addresses from url().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in service (a sign-in service is not rebuilt): an HTTP server on
 * 127.0.0.1. GET /currentuser/{identity}/{version} answers with JSON made from the identity and
 * version; /echo answers any GET or POST with what was sent (method, query, content type, body);
 * any other path answers 404.
 */
public class SignInService {

    public static final String NO_IDENTITY = "00000000-0000-0000-0000-000000000000";

    private final HttpServer server;

    public SignInService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        JSONObject reply = new JSONObject();
        try {
            if (path.startsWith("/currentuser/") && parts.length == 4) {
                reply.put("UserId", parts[2]);
                reply.put("SessionVersion", parts[3]);
                reply.put("IsAuthenticated", !parts[2].equals(NO_IDENTITY));
            } else if (path.equals("/echo")) {
                reply.put("method", exchange.getRequestMethod());
                reply.put("query", exchange.getRequestURI().getRawQuery());
                reply.put("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
                reply.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else {
                reply = null;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
