/*
 * Part of the stub server (see StubServer): chat/* groups and user/getSimpleUserList.
 * A group has a creator, members (the creator first), a check-join flag ("0" anyone may add members,
 * "1" only the creator; others ask the creator) and an announcement. SocketHub reads members(cgid).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GroupApi {

    static class Group {
        String cgid, name, icon = "", uid, check = "0", notice = "", ctime, utime;
        final List<String> members = new ArrayList<>();

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("uid", uid);
            json.addProperty("cgid", cgid);
            json.addProperty("name", name);
            json.addProperty("icon", icon);
            json.addProperty("ctime", ctime);
            json.addProperty("utime", utime);
            json.addProperty("num", String.valueOf(members.size()));
            json.addProperty("notice", notice);
            json.addProperty("check", check);
            return json;
        }
    }

    static final List<Group> groups = new ArrayList<>();
    private static int nextId = 900000;

    /** The ids of the group's members (empty for an unknown group): SocketHub delivers group messages to them. */
    public static synchronized List<String> members(String cgid) {
        Group group = byId(cgid);
        return group == null ? new ArrayList<String>() : new ArrayList<>(group.members);
    }

    static Group byId(String cgid) {
        for (Group group : groups) if (group.cgid.equals(cgid)) return group;
        return null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static List<String> ids(String uids) {
        List<String> list = new ArrayList<>();
        if (uids == null) return list;
        for (String id : uids.split(",")) if (!id.trim().isEmpty()) list.add(id.trim());
        return list;
    }

    static void addMembers(Group group, List<String> uids) {
        for (String id : uids) {
            if (Store.byId(id) != null && !group.members.contains(id)) group.members.add(id);
        }
        group.utime = now();
    }

    /** The handlers below need a logged-in user (token) and, where cgid is sent, a group the user belongs to. */
    interface GroupHandler {
        Object handle(Store.User me, Group group, Map<String, String> p) throws Exception;
    }

    static void route(String path, final boolean needsGroup, final GroupHandler handler) {
        StubServer.route(path, new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws Exception {
                synchronized (GroupApi.class) {
                    Store.User me = Store.byToken(p.get("token"));
                    if (me == null) return StubServer.fail("请重新登录");
                    Group group = null;
                    if (needsGroup) {
                        group = byId(p.get("cgid"));
                        if (group == null || !group.members.contains(me.id)) return StubServer.fail("你不在该群中");
                    }
                    return handler.handle(me, group, p);
                }
            }
        });
    }

    static JsonObject list(Store.User me, boolean created) {
        JsonArray data = new JsonArray();
        for (Group group : groups) {
            if (group.members.contains(me.id) && group.uid.equals(me.id) == created) data.add(group.toJson());
        }
        JsonObject json = StubServer.ok();
        json.add("data", data);
        return json;
    }

    public static void register() {
        route("chat/createChatGroup", false, new GroupHandler() {
            public Object handle(Store.User me, Group g, Map<String, String> p) {
                String name = p.get("name");
                if (name == null || name.trim().isEmpty()) return StubServer.fail("群聊名称不能为空");
                Group group = new Group();
                group.cgid = String.valueOf(++nextId);
                group.name = name.trim();
                group.uid = me.id;
                group.ctime = now();
                group.members.add(me.id);
                addMembers(group, ids(p.get("uids")));
                groups.add(group);
                JsonObject json = StubServer.ok();
                json.addProperty("groupId", group.cgid);
                json.addProperty("name", group.name);
                json.addProperty("icon", group.icon);
                return json;
            }
        });
        // the groups I created
        route("chat/getChatGroupList", false, new GroupHandler() {
            public Object handle(Store.User me, Group g, Map<String, String> p) {
                return list(me, true);
            }
        });
        // the groups I joined (created by others)
        route("chat/myJoinChatGroup", false, new GroupHandler() {
            public Object handle(Store.User me, Group g, Map<String, String> p) {
                return list(me, false);
            }
        });
        route("chat/loadChatGroupInfo", true, new GroupHandler() {
            public Object handle(Store.User me, Group group, Map<String, String> p) {
                JsonObject data = group.toJson();
                data.addProperty("allanceNum", "0");
                JsonArray users = new JsonArray();
                for (String id : group.members) users.add(Store.byId(id).toJson());
                data.add("userList", users);
                data.add("creatUser", Store.byId(group.uid).toJson());
                JsonObject json = StubServer.ok();
                json.add("data", data);
                return json;
            }
        });
        route("chat/joinChatGroup", true, new GroupHandler() {
            public Object handle(Store.User me, Group group, Map<String, String> p) {
                if (!group.check.equals("0") && !group.uid.equals(me.id)) return StubServer.fail("需要群主同意");
                addMembers(group, ids(p.get("uids")));
                return StubServer.ok();
            }
        });
        // the creator removes members; a member may remove only himself
        route("chat/exitUserList", true, new GroupHandler() {
            public Object handle(Store.User me, Group group, Map<String, String> p) {
                List<String> uids = ids(p.get("uids"));
                if (!group.uid.equals(me.id) && !uids.equals(Arrays.asList(me.id))) return StubServer.fail("只有群主可以删除成员");
                uids.remove(group.uid);
                group.members.removeAll(uids);
                group.utime = now();
                return StubServer.ok();
            }
        });
        route("chat/setCheckJoin", true, new GroupHandler() {
            public Object handle(Store.User me, Group group, Map<String, String> p) {
                if (!group.uid.equals(me.id)) return StubServer.fail("只有群主可以设置");
                group.check = "1".equals(p.get("check")) ? "1" : "0";
                return StubServer.ok();
            }
        });
        route("chat/publishNotify", true, new GroupHandler() {
            public Object handle(Store.User me, Group group, Map<String, String> p) {
                if (!group.uid.equals(me.id)) return StubServer.fail("只有群主可以发布公告");
                group.notice = p.get("notify") == null ? "" : p.get("notify");
                group.utime = now();
                return StubServer.ok();
            }
        });
        route("chat/updateChatGroup", true, new GroupHandler() {
            public Object handle(Store.User me, Group group, Map<String, String> p) {
                String name = p.get("name");
                if (name == null || name.trim().isEmpty()) return StubServer.fail("群聊名称不能为空");
                group.name = name.trim();
                group.utime = now();
                return StubServer.ok();
            }
        });
        // the creator agrees to a member's invitation: message = {"type":"16","extra":<invite JSON with OtherList>}
        route("chat/applyJoinChatGroup", true, new GroupHandler() {
            public Object handle(Store.User me, Group group, Map<String, String> p) {
                if (!group.uid.equals(me.id)) return StubServer.fail("只有群主可以同意");
                JsonObject message = StubServer.GSON.fromJson(p.get("message"), JsonObject.class);
                JsonObject extra = StubServer.GSON.fromJson(message.get("extra").getAsString(), JsonObject.class);
                addMembers(group, ids(extra.get("OtherList").getAsString()));
                extra.addProperty("state", "1");
                JsonObject json = StubServer.ok();
                json.addProperty("data", extra.toString());
                json.addProperty("code", message.get("type").getAsString());
                return json;
            }
        });
        route("user/getSimpleUserList", false, new GroupHandler() {
            public Object handle(Store.User me, Group g, Map<String, String> p) {
                JsonArray data = new JsonArray();
                for (String id : ids(p.get("uidStr"))) {
                    Store.User user = Store.byId(id);
                    if (user != null) data.add(user.toJson());
                }
                JsonObject json = StubServer.ok();
                json.add("data", data);
                return json;
            }
        });
    }
}
