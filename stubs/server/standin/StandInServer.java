/*
 * Stand-in for the app's backend server, which can't be had here. A small working server on
 * com.sun.net.httpserver, with its state in memory, seeded at start from a JSON data file. The app
 * reaches it through the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort): the app's own
 * URLs stay as written and this server answers by path (POST, the API hosts) or by host and path
 * (GET, the picture hosts). Every POST answers in the envelope {"ret":1,"msg":"...","data":{...}}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    /** A POST route: reads the request body, answers the envelope's data or throws Fail. */
    public interface Route {
        JsonObject handle(JsonObject body) throws Fail;
    }

    /** A GET route on a host: answers the bytes of the path, or null for 404. */
    public interface GetRoute {
        byte[] handle(String path) throws IOException;
    }

    /** An answer with a ret other than 1. */
    public static class Fail extends Exception {
        public final int ret;

        public Fail(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    private final HttpServer http;
    private final Map<String, Route> posts = new LinkedHashMap<>();
    private final Map<String, GetRoute> gets = new LinkedHashMap<>();
    public final Pictures pictures;
    public final Members members;
    public final Comments comments;
    public final Articles articles;
    public final Stats stats;
    public final Settings settings;
    public final Discovery discovery;

    public StandInServer(String dataFile, int port) throws IOException {
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        pictures = new Pictures(this);
        members = new Members(this, data);
        comments = new Comments(this, data);
        articles = new Articles(this, data);
        stats = new Stats(this);
        settings = new Settings(this, data);
        discovery = new Discovery(this, data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on a free port and points this JVM's HTTP proxy at it. */
    public static StandInServer startForThisJvm(String dataFile) throws IOException {
        StandInServer server = new StandInServer(dataFile, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void post(String path, Route route) {
        posts.put(path, route);
    }

    public void get(String host, GetRoute route) {
        gets.put(host, route);
    }

    private void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                GetRoute route = gets.get(host);
                out = route == null ? null : route.handle(uri.getPath());
                type = "application/octet-stream";
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else {
                out = envelope(uri.getPath(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private byte[] envelope(String path, String text) {
        JsonObject reply = new JsonObject();
        Route route = posts.get(path);
        if (route == null) {
            reply.addProperty("ret", 404);
            reply.addProperty("msg", "no such path: " + path);
        } else {
            JsonElement body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            try {
                JsonObject data = route.handle(body.getAsJsonObject());
                reply.addProperty("ret", 1);
                reply.addProperty("msg", "ok");
                reply.add("data", data == null ? new JsonObject() : data);
            } catch (Fail f) {
                reply.addProperty("ret", f.ret);
                reply.addProperty("msg", f.getMessage());
            }
        }
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** {list}: the page of the items from the body's offset, count long (all of them without a count). */
    static JsonObject page(List<? extends JsonElement> all, JsonObject body) {
        int from = (int) Math.min(num(body, "offset"), all.size());
        int count = body.has("count") ? (int) num(body, "count") : all.size();
        JsonArray list = new JsonArray();
        for (JsonElement item : all.subList(from, Math.min(all.size(), from + count))) {
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** Runs the server alone: java standin.StandInServer DATA_FILE PORT */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args[0], Integer.parseInt(args[1]));
        System.out.println("stand-in server on 127.0.0.1:" + server.port());
    }
}
