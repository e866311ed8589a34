/*
 * Part of the stub server (see StubServer): redEnvelope/* and the payment password (user/checkPayPassword,
 * user/updatePayPasswordByPassword).
 * The app sends the payment password as an MD5 hex digest, upper-case on checks and lower-case on updates,
 * so digests are compared ignoring case. An envelope's total is split evenly into its count of shares (to
 * the cent, the odd cents going to the first shares); each taker gets the next share, once. The sender's
 * balance pays the total and each taker's balance gets the share: every user's wallet starts at
 * START_BALANCE, and redEnvelope/balance shows it (for tests and manual runs).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedApi {

    static final BigDecimal START_BALANCE = new BigDecimal("1000.00");

    static class Envelope {
        String id, uid, title, getUid, utime;
        BigDecimal money;
        final List<BigDecimal> shares = new ArrayList<>();
        final List<JsonObject> takers = new ArrayList<>();
    }

    private static final Map<String, Envelope> envelopes = new HashMap<>();
    private static final Map<String, BigDecimal> balances = new HashMap<>();
    private static int nextId = 1;

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static BigDecimal balance(Store.User user) {
        BigDecimal balance = balances.get(user.id);
        return balance == null ? START_BALANCE : balance;
    }

    /** The envelope as RedEnvelopeEntity reads it; status "1" when the viewer sent it or took a share. */
    private static JsonObject toJson(Envelope e, Store.User viewer) {
        Store.User sender = Store.byId(e.uid);
        JsonObject json = new JsonObject();
        json.addProperty("id", e.id);
        json.addProperty("money", e.money.toPlainString());
        json.addProperty("uid", e.uid);
        json.addProperty("getUid", e.getUid);
        json.addProperty("title", e.title);
        json.addProperty("userName", sender.name);
        json.addProperty("sendIcon", sender.icon);
        json.addProperty("utime", e.utime);
        JsonArray list = new JsonArray();
        boolean took = false;
        for (JsonObject taker : e.takers) {
            list.add(taker);
            if (taker.get("id").getAsString().equals(viewer.id)) {
                took = true;
                json.addProperty("getUserName", taker.get("name").getAsString());
                json.addProperty("getIcon", taker.get("icon").getAsString());
                json.addProperty("getMoney", taker.get("money").getAsString());
            }
        }
        json.addProperty("status", took || e.uid.equals(viewer.id) ? "1" : "0");
        json.add("userList", list);
        return json;
    }

    private static JsonObject answer(Envelope e, Store.User viewer) {
        JsonObject json = StubServer.ok();
        json.add("data", toJson(e, viewer));
        return json;
    }

    public static void register() {
        StubServer.route("user/checkPayPassword", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User user, Map<String, String> p) {
                if (blank(user.payPassword)) return StubServer.fail("请先设置支付密码");
                if (!user.payPassword.equalsIgnoreCase(p.get("password"))) return StubServer.fail("支付密码错误");
                return StubServer.ok();
            }
        });
        StubServer.route("user/updatePayPasswordByPassword", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User user, Map<String, String> p) {
                if (blank(p.get("password"))) return StubServer.fail("支付密码不能为空");
                String old = p.get("oldPassword") == null ? "" : p.get("oldPassword");
                if (!user.payPassword.equalsIgnoreCase(old)) return StubServer.fail("原支付密码错误");
                user.payPassword = p.get("password");
                return StubServer.ok();
            }
        });
        StubServer.route("redEnvelope/sendEnvelope", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User user, Map<String, String> p) {
                if (blank(user.payPassword) || !user.payPassword.equalsIgnoreCase(p.get("password"))) {
                    return StubServer.fail("支付密码错误");
                }
                BigDecimal money;
                int count;
                try {
                    money = new BigDecimal(p.get("money").trim()).setScale(2, BigDecimal.ROUND_DOWN);
                    count = "1".equals(p.get("redType")) ? Integer.parseInt(p.get("redNum").trim()) : 1;
                } catch (RuntimeException ex) {
                    return StubServer.fail("请输入正确的金额和个数");
                }
                if (count <= 0) return StubServer.fail("请输入包数");
                long cents = money.movePointRight(2).longValue();
                if (cents < count) return StubServer.fail("单个红包金额不能少于0.01元");
                synchronized (RedApi.class) {
                    if (balance(user).compareTo(money) < 0) return StubServer.fail("余额不足");
                    balances.put(user.id, balance(user).subtract(money));
                    Envelope e = new Envelope();
                    e.id = String.valueOf(nextId++);
                    e.uid = user.id;
                    e.title = blank(p.get("title")) ? "恭喜发财，大吉大利" : p.get("title");
                    e.getUid = blank(p.get("getUid")) ? "0" : p.get("getUid");
                    e.money = money;
                    e.utime = now();
                    for (int i = 0; i < count; i++) {
                        e.shares.add(BigDecimal.valueOf(cents / count + (i < cents % count ? 1 : 0), 2));
                    }
                    envelopes.put(e.id, e);
                    return answer(e, user);
                }
            }
        });
        StubServer.route("redEnvelope/getRedEnvelope", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User user, Map<String, String> p) {
                synchronized (RedApi.class) {
                    Envelope e = envelopes.get(p.get("id"));
                    if (e == null) return StubServer.fail("红包不存在");
                    if (e.uid.equals(user.id)) return StubServer.fail("不能领取自己发的红包");
                    if (!"0".equals(e.getUid) && !e.getUid.equals(user.id)) return StubServer.fail("该红包已指定领取人");
                    for (JsonObject taker : e.takers) {
                        if (taker.get("id").getAsString().equals(user.id)) return StubServer.fail("你已领取过该红包");
                    }
                    if (e.takers.size() >= e.shares.size()) return StubServer.fail("红包已领完");
                    BigDecimal share = e.shares.get(e.takers.size());
                    balances.put(user.id, balance(user).add(share));
                    JsonObject taker = new JsonObject();
                    taker.addProperty("id", user.id);
                    taker.addProperty("name", user.name);
                    taker.addProperty("icon", user.icon);
                    taker.addProperty("money", share.toPlainString());
                    taker.addProperty("ctime", now());
                    e.takers.add(taker);
                    return answer(e, user);
                }
            }
        });
        StubServer.route("redEnvelope/loadRedEnvelope", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User user, Map<String, String> p) {
                synchronized (RedApi.class) {
                    Envelope e = envelopes.get(p.get("id"));
                    if (e == null) return StubServer.fail("红包不存在");
                    return answer(e, user);
                }
            }
        });
        StubServer.route("redEnvelope/balance", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User user, Map<String, String> p) {
                JsonObject json = StubServer.ok();
                synchronized (RedApi.class) {
                    json.addProperty("data", balance(user).toPlainString());
                }
                return json;
            }
        });
    }
}
