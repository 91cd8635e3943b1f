/*
 * Listens on a free loopback port, so unlike the real service it is reached only after asProxy
 * points the JVM's proxy properties at it, and only by clients that honour those properties.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the survey service, which can't be reached from here: an HTTP server on
 * 127.0.0.1 that the JVM uses as its proxy, so the SDK's fixed hosts reach it. GET
 * /ServicesStatus answers with the reply it was given, /invites.js with "var ipDef = " and the
 * invites it was given; a CONNECT (an https request, such as the one to InviteTriggers) is kept
 * and refused. Every request line and its headers are kept.
 */
public class SurveyService implements Runnable {

    /** A request as received: its first line and its headers. */
    public static class Request {
        public final String line;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Request(String line) {
            this.line = line;
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket server;
    private volatile String statusReply = "";
    private volatile String invites = "";

    public SurveyService() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "survey-service");
        thread.setDaemon(true);
        thread.start();
    }

    /** Points the JVM's http and https proxy at this server. */
    public SurveyService asProxy() {
        String port = String.valueOf(server.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        return this;
    }

    public SurveyService replyToStatus(String reply) {
        statusReply = reply;
        return this;
    }

    public SurveyService serveInvites(String invitesJson) {
        invites = invitesJson;
        return this;
    }

    public String dataUrl() {
        return "http://data.survey-vendor.example/invites.js";
    }

    public void stop() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                answer(socket);
            } catch (IOException e) {
                // a closed server or a dropped client: wait for the next one
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        if (line == null)
            return;
        Request request = new Request(line);
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            int colon = header.indexOf(':');
            if (colon > 0)
                request.headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
        }
        requests.add(request);

        String[] parts = line.split(" ");
        String path = parts.length > 1 ? parts[1].replaceFirst("^http://[^/]*", "") : "";
        String status = "200 OK";
        String body;
        if (parts[0].equals("CONNECT")) {
            status = "502 Bad Gateway";
            body = "";
        } else if (path.startsWith("/ServicesStatus")) {
            body = statusReply;
        } else if (path.startsWith("/invites.js")) {
            body = "var ipDef = " + invites;
        } else {
            status = "404 Not Found";
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }
}
