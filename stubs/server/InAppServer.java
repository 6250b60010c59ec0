/*
 * Stand-in for the campaign server of the in-app module: serves campaign data from a folder and
 * prints the stats it receives. Run it alone with
 *   java stubs/server/InAppServer.java PORT DIR
 * or start it in-process (port 0 picks a free port). In DIR: meta.json (the campaign metas),
 * live/{id}.json (trigger campaigns), test/{id}.json (drafts), images/ (image files). "{server}"
 * in a served JSON file becomes this server's base URL.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InAppServer {
    private final HttpServer httpServer;
    private final File dataDir;
    /** "METHOD path" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The body of each stat received, in order. */
    public final List<String> stats = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        InAppServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("In-app server stand-in at " + server.baseUrl() + " serving " + args[1]);
    }

    public static InAppServer start(int port, File dataDir) throws IOException {
        return new InAppServer(port, dataDir);
    }

    private InAppServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        httpServer.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(method + " " + path);
        if (method.equals("POST") && path.equals("/inapp/meta")) {
            sendJson(exchange, new File(dataDir, "meta.json"), "no campaign metas");
        } else if (method.equals("POST") && path.startsWith("/inapp/campaign/")) {
            String id = path.substring("/inapp/campaign/".length());
            sendJson(exchange, new File(dataDir, "live/" + id + ".json"), "No campaign with id " + id);
        } else if (method.equals("GET") && path.startsWith("/inapp/test/")) {
            String id = path.substring("/inapp/test/".length());
            sendJson(exchange, new File(dataDir, "test/" + id + ".json"), "No draft campaign with id " + id);
        } else if (method.equals("POST") && path.equals("/inapp/stats")) {
            stats.add(body);
            System.out.println("In-app server stand-in: stat " + body);
            send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (method.equals("GET") && path.startsWith("/images/") && new File(dataDir, path).isFile()) {
            send(exchange, 200, Files.readAllBytes(new File(dataDir, path).toPath()), "application/octet-stream");
        } else {
            sendMessage(exchange, 404, "Not found: " + method + " " + path);
        }
    }

    private void sendJson(HttpExchange exchange, File file, String missing) throws IOException {
        if (!file.isFile()) {
            sendMessage(exchange, 404, missing);
            return;
        }
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("{server}", baseUrl());
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void sendMessage(HttpExchange exchange, int code, String message) throws IOException {
        String json = "{\"message\": \"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        send(exchange, code, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void send(HttpExchange exchange, int code, byte[] bytes, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
