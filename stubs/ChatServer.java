// Chat-server replacement (test/start only): a small HTTP server on 127.0.0.1 (free port) built on the JDK's
// com.sun.net.httpserver. It answers the routes the library's request classes call (see README.md and
// handle() below) plus the operator routes that tests and the start call, and does the work in
// ChatStore. Start it with ChatServer.start(configJson) or from the command line: ChatServer <config.json>.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final ChatStore store;
    private volatile boolean refusing;

    private ChatServer(ChatStore store) throws IOException {
        this.store = store;
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "chat-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server whose GET /config answers configJson (a JSON object text; null or "" = {}). */
    public static ChatServer start(String configJson) throws IOException {
        JsonObject config = configJson == null || configJson.trim().isEmpty()
                ? new JsonObject() : JsonParser.parseString(configJson).getAsJsonObject();
        ChatServer server = new ChatServer(new ChatStore(config));
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        String config = args.length > 0 ? new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8) : "{}";
        ChatServer server = start(config);
        System.out.println(server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public ChatStore getStore() {
        return store;
    }

    /** While true every app route answers 503 (a server that refuses); operator routes still work. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    public void stop() {
        store.wakeAll();
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String[] parts = path.replaceAll("^/+|/+$", "").split("/");
            if (parts.length > 0 && parts[0].equals("operator")) {
                send(exchange, 200, operator(method, parts, body(exchange)));
                return;
            }
            if (refusing) {
                throw new ChatStore.Refusal(503, "unavailable", "The server refuses requests");
            }
            if (parts.length == 2 && parts[0].equals("files") && method.equals("GET")) {
                ChatStore.StoredFile file = store.file(parts[1]);
                exchange.getResponseHeaders().set("Content-Type", file.contentType == null ? "application/octet-stream" : file.contentType);
                exchange.sendResponseHeaders(200, file.bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file.bytes);
                }
                return;
            }
            send(exchange, 200, app(method, parts, query, exchange));
        } catch (ChatStore.Refusal refusal) {
            JsonObject error = new JsonObject();
            error.addProperty("code", refusal.name);
            error.addProperty("message", refusal.getMessage());
            JsonObject body = new JsonObject();
            body.add("error", error);
            send(exchange, refusal.httpCode, body);
        } catch (InterruptedException e) {
            exchange.close();
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", "bad_request");
            error.addProperty("message", String.valueOf(e.getMessage()));
            JsonObject body = new JsonObject();
            body.add("error", error);
            send(exchange, 400, body);
        }
    }

    private JsonObject app(String method, String[] p, Map<String, String> q, HttpExchange exchange) throws IOException, InterruptedException {
        String route = method + " " + shape(p);
        switch (route) {
            case "GET config":
                return store.config();
            case "POST conversations":
                return store.startConversation(json(exchange));
            case "POST prechat":
                return store.prechatAnswer(json(exchange));
            case "GET conversations":
                return store.conversations(q.get("avuid"), q.get("chat"));
            case "GET chats/*":
                return store.chat(p[1]);
            case "POST chats/*/messages":
                return store.visitorMessage(p[1], json(exchange));
            case "PUT chats/*/messages/*":
                return store.editMessage(p[1], p[3], str(json(exchange), "text"));
            case "DELETE chats/*/messages/*":
                return store.deleteMessage(p[1], p[3]);
            case "GET chats/*/messages":
                return store.transcript(p[1], longOrNull(q.get("from")), longOrNull(q.get("to")),
                        q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 50);
            case "POST chats/*/typing": {
                JsonObject b = json(exchange);
                return store.typing(p[1], str(b, "text"), str(b, "sid"));
            }
            case "POST chats/*/join":
                return store.join(p[1], str(json(exchange), "sid"));
            case "POST chats/*/end":
                return store.end(p[1], str(json(exchange), "reason"));
            case "POST chats/*/missed":
                return store.missed(p[1]);
            case "POST chats/*/transcript": {
                JsonObject b = json(exchange);
                return store.transcriptRequest(p[1], b.has("emails") && b.get("emails").isJsonArray() ? b.getAsJsonArray("emails") : null);
            }
            case "POST chats/*/rating": {
                JsonObject b = json(exchange);
                return store.rate(p[1], str(b, "message_id"), str(b, "rating"), str(b, "feedback"));
            }
            case "POST chats/*/read":
                return store.read(p[1], str(json(exchange), "message_id"));
            case "POST chats/*/files":
                return upload(p[1], exchange);
            case "GET events":
                return store.poll(q.get("avuid"), q.containsKey("since") ? Long.parseLong(q.get("since")) : 0,
                        q.containsKey("wait") ? Long.parseLong(q.get("wait")) : 0);
            default:
                throw new ChatStore.Refusal(404, "no_route", "No route " + route);
        }
    }

    private JsonObject operator(String method, String[] p, byte[] raw) {
        JsonObject b = raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        String route = method + " " + shape(p);
        switch (route) {
            case "POST operator/chats/*/accept":
                return store.accept(p[2], str(b, "operator_id"), str(b, "operator_name"), str(b, "operator_email"));
            case "POST operator/chats/*/reply":
                return store.reply(p[2], str(b, "type") == null ? "text" : str(b, "type"), str(b, "text"), null);
            case "POST operator/chats/*/end":
                return store.operatorEnd(p[2], b.has("countdown") ? b.get("countdown").getAsInt() : 0);
            case "POST operator/proactive":
                return store.proactive(str(b, "avuid"), str(b, "operator_id"), str(b, "operator_name"), str(b, "department_id"),
                        str(b, "department_name"), str(b, "text"));
            case "POST operator/chats/*/queue":
                return store.queue(p[2], b.has("position") ? b.get("position").getAsInt() : 0);
            case "GET operator/chats/*":
                return store.console(p[2]);
            default:
                throw new ChatStore.Refusal(404, "no_route", "No route " + route);
        }
    }

    /** The route's shape: path segments at the id positions become "*". */
    private static String shape(String[] p) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < p.length; i++) {
            if (i > 0) s.append('/');
            boolean idPosition = (p[0].equals("chats") && (i == 1 || i == 3))
                    || (p[0].equals("operator") && i == 2);
            s.append(idPosition ? "*" : p[i]);
        }
        return s.toString();
    }

    private JsonObject upload(String id, HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.startsWith("multipart/form-data") || !contentType.contains("boundary=")) {
            throw new ChatStore.Refusal(400, "bad_request", "multipart/form-data expected");
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, Multipart.Part> parts = Multipart.parse(body(exchange), boundary);
        Multipart.Part file = parts.get("file");
        if (file == null || file.filename == null) {
            throw new ChatStore.Refusal(400, "bad_request", "No file part");
        }
        Multipart.Part clientId = parts.get("client_message_id");
        return store.upload(id, clientId == null ? null : clientId.text(), file.filename, file.contentType, file.data);
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static JsonObject json(HttpExchange exchange) throws IOException {
        byte[] raw = body(exchange);
        if (raw.length == 0) return new JsonObject();
        JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) throw new ChatStore.Refusal(400, "bad_request", "A JSON object expected");
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Long longOrNull(String value) {
        return value == null || value.isEmpty() ? null : Long.parseLong(value);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.put(key, value);
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** For tests: a JSON array of strings, as the transcript route takes. */
    public static JsonArray strings(String... values) {
        JsonArray array = new JsonArray();
        for (String v : values) array.add(v);
        return array;
    }
}
