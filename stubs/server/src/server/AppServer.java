// Stand-in for the app server (http://<host>/clientapi/<name>.php, file uploads and file URLs):
// a small in-memory HTTP server for tests and for running the app against.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final File dir;
    private final Store store;
    private HttpServer http;

    private AppServer(File dir) throws IOException {
        this.dir = dir;
        this.store = Store.load(new File(dir, "seed"));
        StartEndpoints.register(this);
        ScoreEndpoints.register(this);
        MediaEndpoints.register(this);
        ClassEndpoints.register(this);
        CrmEndpoints.register(this);
        RowEndpoints.register(this);
    }

    /** Starts the server on 127.0.0.1, with stubs/server under the working directory; port 0 takes a free port. */
    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(new File("stubs/server"));
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/clientapi/", server::clientApi);
        server.http.createContext("/upload", server::upload);
        server.http.createContext("/files/", server::file);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("App server stand-in at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Absolute URL of a stored upload or of a file in stubs/server/files. */
    public String fileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    /** Answers /clientapi/<name>.php with the endpoint. */
    public void handle(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    private void clientApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readBody(exchange), StandardCharsets.UTF_8), params);
        Endpoint endpoint = endpoints.get(name);
        JsonObject reply;
        if (endpoint == null) {
            System.err.println("App server stand-in: no endpoint " + name + " " + params);
            reply = Replies.error("0", "未知接口 " + name);
        } else {
            try {
                reply = endpoint.handle(params, this);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Replies.error("0", "服务器错误 " + e);
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String key = params.get("key");
        if (key == null || key.isEmpty()) {
            key = UUID.randomUUID().toString();
        }
        uploads.put(key, readBody(exchange));
        JsonObject reply = new JsonObject();
        reply.addProperty("key", key);
        reply.addProperty("bucket", "files");
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] body = uploads.get(name);
        File file = new File(dir, "files/" + name);
        if (body == null && !name.contains("..") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type != null ? type : "application/octet-stream", body);
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
