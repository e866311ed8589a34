/*
 * Part of the stub server (see StubServer): the in-memory users and their tokens, shared by every *Api.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Store {

    public static class User {
        public String id, phone, password, name, icon = "", info = "", number, token, payPassword = "";
        public int sex = 1;
        public String ctime = "2026-01-01 00:00:00";

        /** The fields the app's UserInfo.getInstanceFromJson reads. */
        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("name", name);
            json.addProperty("icon", icon);
            json.addProperty("phone", phone);
            json.addProperty("info", info);
            json.addProperty("sex", sex);
            json.addProperty("number", number);
            json.addProperty("ctime", ctime);
            return json;
        }
    }

    public static final List<User> users = new ArrayList<>();
    private static int nextId = 10000;

    public static synchronized User addUser(String phone, String password, String name) {
        User user = new User();
        user.id = String.valueOf(++nextId);
        user.phone = phone;
        user.password = password;
        user.name = name;
        user.number = "im" + user.id;
        users.add(user);
        return user;
    }

    public static synchronized String newToken(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        return user.token;
    }

    public static synchronized User byToken(String token) {
        for (User user : users) if (token != null && token.equals(user.token)) return user;
        return null;
    }

    public static synchronized User byId(String id) {
        for (User user : users) if (user.id.equals(id)) return user;
        return null;
    }

    public static synchronized User byPhone(String phone) {
        for (User user : users) if (user.phone.equals(phone)) return user;
        return null;
    }
}
