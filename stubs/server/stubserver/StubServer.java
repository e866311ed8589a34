/*
 * Stand-in for the app's servers, which can't be had here: one small program with in-memory state that
 * answers every HTTP endpoint the app calls on loopback, at the ports its URLs name (20030 users,
 * friends, notices, plugins, red envelopes, school; 20040 groups and push), and holds the socket
 * (SocketHub, port 20050) that the chat and push services connect to.
 * Run: see README ("Stub server"). Each *Api class registers its paths in register().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int[] HTTP_PORTS = {20030, 20040};
    public static final int SOCKET_PORT = 20050;
    public static final Gson GSON = new Gson();
    /** The address it serves on: the setting server.host (README), 127.0.0.1 by default. */
    public static final String HOST = System.getProperty("server.host", "127.0.0.1");

    /** Answers one request: a JsonObject is sent as JSON, a byte[] as an image. */
    public interface Handler {
        Object handle(Map<String, String> params) throws Exception;
    }

    /** Answers one request of a logged-in user, found by its token; an unknown token gets "请重新登录". */
    public abstract static class UserHandler implements Handler {
        @Override
        public Object handle(Map<String, String> params) throws Exception {
            Store.User user = Store.byToken(params.get("token"));
            return user == null ? fail("请重新登录") : handle(user, params);
        }

        public abstract Object handle(Store.User user, Map<String, String> params) throws Exception;
    }

    private static final Map<String, Handler> routes = new HashMap<>();

    public static void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on " + HOST + " ports 20030, 20040 (HTTP) and " + SOCKET_PORT + " (socket)");
    }

    public static synchronized void start() throws IOException {
        VersionApi.register();
        UserApi.register();
        FriendApi.register();
        GroupApi.register();
        RedApi.register();
        HomeApi.register();
        SchoolApi.register();
        SocketHub.start(SOCKET_PORT);
        for (int port : HTTP_PORTS) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 50);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        Handler handler = routes.get(path);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            Object answer = handler == null ? null : handler.handle(params);
            if (answer == null) {
                code = 404;
                body = GSON.toJson(fail("no such endpoint: " + path)).getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "image/png";
            } else {
                body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            body = GSON.toJson(fail(String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** {"success":true,"msg":"ok"} */
    public static JsonObject ok() {
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.addProperty("msg", "操作成功");
        return json;
    }

    /** {"success":false,"msg":msg} */
    public static JsonObject fail(String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("success", false);
        json.addProperty("msg", msg);
        return json;
    }
}
