/*
 * Part of the stub server (see StubServer): user/* (log in, register and reset with image and SMS codes,
 * the user's own profile).
 * Codes: user/verifyCode draws a PNG of a 4-digit image code for the phone; user/createAuthCode checks it
 * and "sends" a 6-digit SMS code (kept for the phone); user/register and user/forgotPassword
 * check that SMS code. user/issuedCodes is the server's own view of both codes for a phone (what the
 * phone's user reads off the image and gets by SMS), for tests and manual runs.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class UserApi {

    private static final Random random = new Random();
    private static final Map<String, String> imageCodes = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, Long> numberChanged = new HashMap<>();

    /** The logged-in user as the login answer gives it: profile, token, and the push socket (host, port, id). */
    static JsonObject loginJson(Store.User user) {
        JsonObject json = user.toJson();
        json.addProperty("token", user.token);
        json.addProperty("notice", StubServer.HOST);
        json.addProperty("tzPoint", String.valueOf(StubServer.SOCKET_PORT));
        json.addProperty("noticeId", user.id);
        return json;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static void register() {
        System.setProperty("java.awt.headless", "true");
        StubServer.route("user/loginByPassword", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                Store.User user = Store.byPhone(p.get("phone"));
                if (user == null) return StubServer.fail("该手机号未注册");
                if (!user.password.equals(p.get("password"))) return StubServer.fail("密码错误");
                Store.newToken(user);
                JsonObject json = StubServer.ok();
                json.add("user", loginJson(user));
                return json;
            }
        });
        StubServer.route("user/verifyCode", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws Exception {
                if (blank(p.get("phone"))) return StubServer.fail("手机号不能为空");
                String code = String.format("%04d", random.nextInt(10000));
                synchronized (imageCodes) {
                    imageCodes.put(p.get("phone"), code);
                }
                return drawCode(code);
            }
        });
        StubServer.route("user/createAuthCode", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                String phone = p.get("phone");
                synchronized (imageCodes) {
                    String code = imageCodes.get(phone);
                    if (code == null || !code.equals(p.get("verifyCode"))) return StubServer.fail("图形验证码错误");
                    imageCodes.remove(phone);
                    String sms = String.format("%06d", random.nextInt(1000000));
                    smsCodes.put(phone, sms);
                }
                return StubServer.ok();
            }
        });
        StubServer.route("user/issuedCodes", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                JsonObject json = StubServer.ok();
                synchronized (imageCodes) {
                    json.addProperty("verifyCode", imageCodes.get(p.get("phone")));
                    json.addProperty("authCode", smsCodes.get(p.get("phone")));
                }
                return json;
            }
        });
        StubServer.route("user/register", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                String phone = p.get("phone");
                if (blank(phone) || blank(p.get("password"))) return StubServer.fail("手机号和密码不能为空");
                if (!takeSmsCode(phone, p.get("code"))) return StubServer.fail("验证码错误");
                synchronized (Store.class) {
                    if (Store.byPhone(phone) != null) return StubServer.fail("该手机号已注册");
                    Store.addUser(phone, p.get("password"), "");
                }
                return StubServer.ok();
            }
        });
        StubServer.route("user/forgotPassword", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                Store.User user = Store.byPhone(p.get("phone"));
                if (user == null) return StubServer.fail("该手机号未注册");
                if (blank(p.get("password"))) return StubServer.fail("密码不能为空");
                if (!takeSmsCode(p.get("phone"), p.get("code"))) return StubServer.fail("验证码错误");
                user.password = p.get("password");
                return StubServer.ok();
            }
        });
        StubServer.route("user/loadUserInfo", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User user, Map<String, String> p) {
                JsonObject json = StubServer.ok();
                json.add("data", loginJson(user));
                return json;
            }
        });
        StubServer.route("user/updateUserInfo", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User user, Map<String, String> p) {
                if (p.containsKey("name")) user.name = p.get("name");
                if (p.containsKey("info")) user.info = p.get("info");
                if (p.containsKey("icon")) user.icon = p.get("icon");
                if (p.containsKey("sex")) user.sex = Integer.parseInt(p.get("sex"));
                return StubServer.ok();
            }
        });
        StubServer.route("user/updateUserNum", new StubServer.UserHandler() {
            @Override
            public Object handle(Store.User user, Map<String, String> p) {
                String number = p.get("number");
                if (blank(number)) return StubServer.fail("鸡毛信号不能为空");
                synchronized (Store.class) {
                    Long last = numberChanged.get(user.id);
                    if (last != null && System.currentTimeMillis() - last < 30L * 24 * 3600 * 1000) {
                        return StubServer.fail("鸡毛信号一个月只能更改一次");
                    }
                    for (Store.User other : Store.users) {
                        if (other != user && number.equals(other.number)) return StubServer.fail("该鸡毛信号已被使用");
                    }
                    user.number = number;
                    numberChanged.put(user.id, System.currentTimeMillis());
                }
                return StubServer.ok();
            }
        });
    }

    /** True when code is the SMS code last sent to phone; a code is good once. */
    private static boolean takeSmsCode(String phone, String code) {
        synchronized (imageCodes) {
            if (code == null || !code.equals(smsCodes.get(phone))) return false;
            smsCodes.remove(phone);
            return true;
        }
    }

    /** A PNG of the digits, drawn as seven-segment figures over a few noise lines (no fonts needed). */
    static byte[] drawCode(String code) throws Exception {
        BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 44);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 6; i++) g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        // segments a..g of each digit, as bits 0..6
        int[] digits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] segments = {{2, 0, 14, 3}, {15, 2, 3, 14}, {15, 18, 3, 14}, {2, 31, 14, 3}, {0, 18, 3, 14}, {0, 2, 3, 14}, {2, 16, 14, 3}};
        g.setColor(new Color(30, 60, 140));
        for (int i = 0; i < code.length(); i++) {
            int bits = digits[code.charAt(i) - '0'];
            int x = 12 + i * 26, y = 5;
            for (int s = 0; s < 7; s++) {
                if ((bits >> s & 1) == 1) g.fillRect(x + segments[s][0], y + segments[s][1], segments[s][2], segments[s][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
