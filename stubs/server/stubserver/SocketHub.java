/*
 * Part of the stub server (see StubServer): the socket that the chat and push services connect to.
 * Frames both ways are a 4-byte big-endian length, then UTF-8 JSON whose "type" says what it is (the app's
 * ContentUtils writes the same list):
 *   app to server:  10 chat login {"uid","token"}, 11 chat message {"message":{...}};
 *                   push frames 1 register, 2 heartbeat, 5 logout {"master"} (handlers added with on(type, ...)).
 *   server to app:  10 login answer {"success","msg"}, 11 chat message {"success":true,"message":{...}},
 *                   13 logged in elsewhere {"success":true,"msg"}; push answers 1, 2, 5 {"success":true} and
 *                   4 notices {"success":true,"payloads":[{"id","title","content","time","extra":{"type"}}]}.
 * Push users are kept by master (the notice id) from register until logout; push/push (port 20040, form fields
 * master, title, content, extraType) sends the registered user a type-4 frame.
 * A chat message goes to message.touser, or, when message.type is "group", to every other member of the group
 * message.touser (GroupApi.members); the server holds it until that user's chat login. A second chat login of a
 * user sends the older connection frame 13 and closes it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocketHub {

    /** Answers one kind of frame read from a connection. */
    public interface FrameHandler {
        void handle(Connection connection, JsonObject frame) throws IOException;
    }

    /** One app connection. user is the chat user once logged in (push handlers may use it as they like). */
    public static class Connection {
        public String user;
        private final Socket socket;
        private final DataOutputStream out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public synchronized void send(JsonObject frame) throws IOException {
            byte[] body = frame.toString().getBytes(StandardCharsets.UTF_8);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static final Map<Integer, FrameHandler> handlers = new HashMap<>();
    private static final Map<String, Connection> chatUsers = new HashMap<>();
    private static final Map<String, List<JsonObject>> held = new HashMap<>();
    private static final Map<String, Connection> pushUsers = new HashMap<>();
    private static int nextPushId = 1000;

    /** Adds the answer to one frame type (the push frames are added this way). */
    public static void on(int type, FrameHandler handler) {
        handlers.put(type, handler);
    }

    public static void start(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(StubServer.HOST));
        on(10, new FrameHandler() {
            @Override
            public void handle(Connection connection, JsonObject frame) throws IOException {
                login(connection, frame);
            }
        });
        on(11, new FrameHandler() {
            @Override
            public void handle(Connection connection, JsonObject frame) throws IOException {
                message(connection, frame.getAsJsonObject("message"));
            }
        });
        on(1, new FrameHandler() {
            @Override
            public void handle(Connection connection, JsonObject frame) throws IOException {
                synchronized (SocketHub.class) {
                    pushUsers.put(frame.get("master").getAsString(), connection);
                }
                answer(connection, 1);
            }
        });
        on(2, new FrameHandler() {
            @Override
            public void handle(Connection connection, JsonObject frame) throws IOException {
                answer(connection, 2);
            }
        });
        on(5, new FrameHandler() {
            @Override
            public void handle(Connection connection, JsonObject frame) throws IOException {
                synchronized (SocketHub.class) {
                    pushUsers.remove(frame.get("master").getAsString());
                }
                answer(connection, 5);
            }
        });
        StubServer.route("push/push", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) {
                return push(params.get("master"), params.get("title"), params.get("content"), params.get("extraType"));
            }
        });
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "SocketHub");
        accept.setDaemon(true);
        accept.start();
    }

    private static void serve(Socket socket) {
        Connection connection = null;
        try {
            connection = new Connection(socket);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JsonObject frame = StubServer.GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                FrameHandler handler = handlers.get(frame.get("type").getAsInt());
                if (handler != null) {
                    handler.handle(connection, frame);
                }
            }
        } catch (Exception e) {
            // the app closed the connection
        } finally {
            if (connection != null) {
                synchronized (SocketHub.class) {
                    if (connection.user != null && chatUsers.get(connection.user) == connection) {
                        chatUsers.remove(connection.user);
                    }
                    pushUsers.values().remove(connection);
                }
                connection.close();
            }
        }
    }

    private static void login(Connection connection, JsonObject frame) throws IOException {
        String uid = frame.get("uid").getAsString();
        Store.User user = Store.byToken(frame.has("token") ? frame.get("token").getAsString() : null);
        JsonObject answer = StubServer.ok();
        answer.addProperty("type", 10);
        if (user == null || !user.id.equals(uid)) {
            answer = StubServer.fail("登录已失效");
            answer.addProperty("type", 10);
            connection.send(answer);
            return;
        }
        Connection old;
        List<JsonObject> waiting;
        synchronized (SocketHub.class) {
            connection.user = uid;
            old = chatUsers.put(uid, connection);
            waiting = held.remove(uid);
        }
        if (old != null && old != connection) {
            JsonObject elsewhere = StubServer.ok();
            elsewhere.addProperty("type", 13);
            elsewhere.addProperty("msg", "您的账号已在其他设备登录");
            try {
                old.send(elsewhere);
            } catch (IOException ignored) {
            }
            old.close();
        }
        connection.send(answer);
        if (waiting != null) {
            for (JsonObject message : waiting) {
                deliver(uid, message);
            }
        }
    }

    private static void message(Connection connection, JsonObject message) {
        List<String> receivers = new ArrayList<>();
        String to = message.get("touser").getAsString();
        if ("group".equals(message.get("type").getAsString())) {
            for (String member : GroupApi.members(to)) {
                if (!member.equals(connection.user)) {
                    receivers.add(member);
                }
            }
        } else {
            receivers.add(to);
        }
        for (String receiver : receivers) {
            deliver(receiver, message);
        }
    }

    /** Sends a message to a logged-in user, or holds it until the user logs in. */
    private static void deliver(String uid, JsonObject message) {
        JsonObject frame = StubServer.ok();
        frame.remove("msg");
        frame.addProperty("type", 11);
        frame.add("message", message);
        Connection connection;
        synchronized (SocketHub.class) {
            connection = chatUsers.get(uid);
            if (connection == null) {
                hold(uid, message);
                return;
            }
        }
        try {
            connection.send(frame);
        } catch (IOException e) {
            synchronized (SocketHub.class) {
                hold(uid, message);
            }
        }
    }

    private static void hold(String uid, JsonObject message) {
        List<JsonObject> list = held.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            held.put(uid, list);
        }
        list.add(message);
    }

    private static void answer(Connection connection, int type) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        answer.addProperty("success", true);
        connection.send(answer);
    }

    /** push/push: one notice to the registered push user master, as a type-4 frame; answers its id. */
    private static JsonObject push(String master, String title, String content, String extraType) {
        Connection connection;
        JsonObject payload = new JsonObject();
        synchronized (SocketHub.class) {
            connection = master == null ? null : pushUsers.get(master);
            payload.addProperty("id", String.valueOf(++nextPushId));
        }
        if (connection == null) {
            return StubServer.fail("用户不在线");
        }
        payload.addProperty("title", title);
        payload.addProperty("content", content);
        payload.addProperty("time", String.valueOf(System.currentTimeMillis()));
        JsonObject extra = new JsonObject();
        extra.addProperty("type", extraType == null ? "" : extraType);
        payload.add("extra", extra);
        JsonArray payloads = new JsonArray();
        payloads.add(payload);
        JsonObject frame = new JsonObject();
        frame.addProperty("type", 4);
        frame.addProperty("success", true);
        frame.add("payloads", payloads);
        try {
            connection.send(frame);
        } catch (IOException e) {
            return StubServer.fail("推送失败");
        }
        JsonObject answer = StubServer.ok();
        answer.addProperty("id", payload.get("id").getAsString());
        return answer;
    }
}
