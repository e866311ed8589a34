/*
 * Part of the stub server (see StubServer): friends/*, notice/* (friend requests) and user/loadOtherUserInfo.
 * Friendship is kept on both sides, each side with its own remark; a blocked friend stays a friend but
 * moves from the friend list to the block list until restored.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendApi {

    /** A friend request: from asks to; status 1 waiting, 2 agreed, 3 refused. */
    static class Notice {
        int id;
        String from, to, ctime;
        int status = 1;
    }

    /** user id → (friend id → the remark this user gave the friend) */
    private static final Map<String, Map<String, String>> friends = new HashMap<>();
    /** user id → ids of the friends this user blocked */
    private static final Map<String, Set<String>> blocked = new HashMap<>();
    private static final List<Notice> notices = new ArrayList<>();
    private static int nextNoticeId = 0;

    public static void register() {
        StubServer.route("friends/searchFriends", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User me, Map<String, String> p) {
                String key = p.get("phone");
                Store.User found = null;
                for (Store.User user : users()) {
                    if (user.phone.equals(key) || user.number.equals(key)) found = user;
                }
                if (found == null) return StubServer.fail("该用户不存在");
                JsonObject json = StubServer.ok();
                json.add("data", userJson(me, found));
                return json;
            }
        });
        StubServer.route("user/loadOtherUserInfo", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User me, Map<String, String> p) {
                Store.User other = Store.byId(p.get("uid"));
                if (other == null) return StubServer.fail("该用户不存在");
                JsonObject json = StubServer.ok();
                json.add("user", userJson(me, other));
                return json;
            }
        });
        StubServer.route("friends/addFriends", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User me, Map<String, String> p) {
                Store.User other = Store.byId(p.get("friendId"));
                if (other == null) return StubServer.fail("该用户不存在");
                if (other == me) return StubServer.fail("不能添加自己为好友");
                if (isFriend(me.id, other.id)) return StubServer.fail("已经是好友了");
                ask(me.id, other.id);
                return StubServer.ok();
            }
        });
        StubServer.route("notice/friendsNoticePager", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User me, Map<String, String> p) {
                return page(me, p.get("cursor"), Integer.parseInt(p.get("size")));
            }
        });
        StubServer.route("notice/agreeNotice", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                return answer(Store.byToken(p.get("token")), p.get("nid"), 2);
            }
        });
        StubServer.route("notice/disagreeNotice", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                return answer(Store.byToken(p.get("token")), p.get("nid"), 3);
            }
        });
        StubServer.route("friends/getFriendsList", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User me, Map<String, String> p) {
                JsonArray list = new JsonArray();
                for (Store.User friend : friendsOf(me.id)) {
                    if (!blockedBy(me.id).contains(friend.id)) list.add(userJson(me, friend));
                }
                JsonObject inner = StubServer.ok();
                inner.add("data", list);
                JsonObject json = StubServer.ok();
                json.add("data", inner);
                return json;
            }
        });
        StubServer.route("friends/remarkFriends", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User me, Map<String, String> p) {
                synchronized (FriendApi.class) {
                    if (!isFriend(me.id, p.get("friendId"))) return StubServer.fail("对方不是你的好友");
                    friends.get(me.id).put(p.get("friendId"), p.get("remark") == null ? "" : p.get("remark"));
                }
                return StubServer.ok();
            }
        });
        StubServer.route("friends/blockFriends", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User me, Map<String, String> p) {
                synchronized (FriendApi.class) {
                    if (!isFriend(me.id, p.get("friendId"))) return StubServer.fail("对方不是你的好友");
                    blockedBy(me.id).add(p.get("friendId"));
                }
                return StubServer.ok();
            }
        });
        StubServer.route("friends/getBlockList", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User me, Map<String, String> p) {
                JsonArray list = new JsonArray();
                for (String id : new ArrayList<>(blockedBy(me.id))) {
                    Store.User user = Store.byId(id);
                    if (user != null) list.add(userJson(me, user));
                }
                JsonObject json = StubServer.ok();
                json.add("data", list);
                return json;
            }
        });
        StubServer.route("friends/restoreFriends", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User me, Map<String, String> p) {
                synchronized (FriendApi.class) {
                    if (!blockedBy(me.id).remove(p.get("friendId"))) return StubServer.fail("对方不在黑名单中");
                }
                return StubServer.ok();
            }
        });
        StubServer.route("friends/delFriends", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User me, Map<String, String> p) {
                String other = p.get("friendId");
                synchronized (FriendApi.class) {
                    if (!isFriend(me.id, other)) return StubServer.fail("对方不是你的好友");
                    friends.get(me.id).remove(other);
                    friends.get(other).remove(me.id);
                    blockedBy(me.id).remove(other);
                    blockedBy(other).remove(me.id);
                }
                return StubServer.ok();
            }
        });
    }

    /** The friends of a user, blocked ones included, in the order they became friends. */
    public static synchronized List<Store.User> friendsOf(String userId) {
        List<Store.User> list = new ArrayList<>();
        Map<String, String> mine = friends.get(userId);
        if (mine != null) {
            for (String id : mine.keySet()) {
                Store.User user = Store.byId(id);
                if (user != null) list.add(user);
            }
        }
        return list;
    }

    public static synchronized boolean isFriend(String userId, String otherId) {
        Map<String, String> mine = friends.get(userId);
        return mine != null && mine.containsKey(otherId);
    }

    private static synchronized List<Store.User> users() {
        synchronized (Store.class) {
            return new ArrayList<>(Store.users);
        }
    }

    private static synchronized Set<String> blockedBy(String userId) {
        Set<String> set = blocked.get(userId);
        if (set == null) {
            set = new LinkedHashSet<>();
            blocked.put(userId, set);
        }
        return set;
    }

    /** The other user as the asking user sees them: isFriends 1 or 0, and the remark the asker gave. */
    private static synchronized JsonObject userJson(Store.User me, Store.User other) {
        JsonObject json = other.toJson();
        json.addProperty("isFriends", isFriend(me.id, other.id) ? 1 : 0);
        json.addProperty("remark", isFriend(me.id, other.id) ? friends.get(me.id).get(other.id) : "");
        return json;
    }

    /** A new request, or the waiting one from the same user brought to the top. */
    private static synchronized void ask(String from, String to) {
        for (Notice notice : new ArrayList<>(notices)) {
            if (notice.from.equals(from) && notice.to.equals(to) && notice.status == 1) notices.remove(notice);
        }
        Notice notice = new Notice();
        notice.id = ++nextNoticeId;
        notice.from = from;
        notice.to = to;
        notice.ctime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        notices.add(notice);
    }

    /** The requests to me, newest first; cursor "0" is the start, else the id of the last one already shown. */
    private static synchronized JsonObject page(Store.User me, String cursor, int size) {
        int before = cursor == null || cursor.equals("0") ? Integer.MAX_VALUE : Integer.parseInt(cursor);
        JsonArray data = new JsonArray();
        boolean more = false;
        int last = 0;
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice notice = notices.get(i);
            if (!notice.to.equals(me.id) || notice.id >= before) continue;
            if (data.size() == size) {
                more = true;
                break;
            }
            Store.User from = Store.byId(notice.from);
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(notice.id));
            item.addProperty("title", from.name);
            item.addProperty("info", "请求添加你为好友");
            item.addProperty("ctime", notice.ctime);
            item.addProperty("status", String.valueOf(notice.status));
            item.addProperty("extStr", from.icon);
            item.addProperty("otherId", from.id);
            item.addProperty("applayName", from.name);
            data.add(item);
            last = notice.id;
        }
        JsonObject json = StubServer.ok();
        json.addProperty("cursor", cursor);
        json.addProperty("size", String.valueOf(size));
        json.addProperty("preCursor", cursor);
        json.addProperty("nextCursor", String.valueOf(last));
        json.addProperty("hasnext", more);
        json.add("data", data);
        return json;
    }

    /** Agree (2) or refuse (3) a waiting request to me; agreeing makes both sides friends. */
    private static synchronized JsonObject answer(Store.User me, String nid, int status) {
        if (me == null) return StubServer.fail("请重新登录");
        for (Notice notice : notices) {
            if (String.valueOf(notice.id).equals(nid) && notice.to.equals(me.id)) {
                if (notice.status != 1) return StubServer.fail("该申请已处理");
                notice.status = status;
                if (status == 2 && !isFriend(me.id, notice.from)) {
                    mine(me.id).put(notice.from, "");
                    mine(notice.from).put(me.id, "");
                }
                return StubServer.ok();
            }
        }
        return StubServer.fail("该申请不存在");
    }

    private static Map<String, String> mine(String userId) {
        Map<String, String> map = friends.get(userId);
        if (map == null) {
            map = new LinkedHashMap<>();
            friends.put(userId, map);
        }
        return map;
    }
}
