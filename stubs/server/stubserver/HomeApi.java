/*
 * Part of the stub server (see StubServer): plugins/* and area/*.
 * The server holds areas, plugins and banners. A plugin or banner belongs to one area (aid) or to all
 * (aid 0); plugins of type 1 fill the home grid, type 2 the "my plugins" grid. The home list is the
 * part of these that belongs to the area asked for (the first area when none is named).
 * home/image draws the plain square pictures that icons and banners point at.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class HomeApi {

    private static final String IMAGE = "http://" + StubServer.HOST + ":20030/home/image?color=";
    private static final String PAGE = "https://www.example.com/";
    private static final List<JsonObject> areas = new ArrayList<>();
    private static final List<JsonObject> plugins = new ArrayList<>();
    private static final List<JsonObject> banners = new ArrayList<>();

    private static void area(int id, String name) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        areas.add(json);
    }

    private static void plugin(int id, int aid, int type, String name, String page, String color) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("aid", aid);
        json.addProperty("type", type);
        json.addProperty("name", name);
        json.addProperty("icon", IMAGE + color);
        json.addProperty("image", IMAGE + color);
        json.addProperty("info", name);
        json.addProperty("content", name);
        json.addProperty("version", 1.0);
        json.addProperty("address", PAGE + "plugins/" + page);
        json.addProperty("ctime", 1767196800000L);
        json.addProperty("utime", 1767196800000L);
        plugins.add(json);
    }

    private static void banner(int id, int aid, String title, String page, String color) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("aid", aid);
        json.addProperty("title", title);
        json.addProperty("image", IMAGE + color);
        json.addProperty("url", PAGE + "banners/" + page);
        banners.add(json);
    }

    private static int aid(JsonObject json) {
        return json.get("aid").getAsInt();
    }

    public static void register() {
        area(1, "北京");
        area(2, "上海");
        area(3, "广州");
        plugin(1, 0, 1, "天气", "weather", "1AAD19");
        plugin(2, 1, 1, "北京公交", "beijing-bus", "2196F3");
        plugin(3, 2, 1, "上海地铁", "shanghai-metro", "FF9800");
        plugin(4, 3, 1, "广州美食", "guangzhou-food", "E91E63");
        plugin(5, 0, 2, "日历", "calendar", "9C27B0");
        plugin(6, 0, 2, "计算器", "calculator", "607D8B");
        banner(1, 0, "欢迎使用", "welcome", "4CAF50");
        banner(2, 1, "北京活动", "beijing", "3F51B5");
        banner(3, 2, "上海活动", "shanghai", "FF5722");

        StubServer.route("area/getAllAreaList", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                JsonArray list = new JsonArray();
                for (JsonObject a : areas) list.add(a);
                JsonObject data = new JsonObject();
                data.add("area", list);
                JsonObject json = StubServer.ok();
                json.add("data", data);
                return json;
            }
        });
        StubServer.route("plugins/getPluginsListByHome", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                String name = p.get("areaName");
                JsonObject area = null;
                for (JsonObject a : areas) {
                    if (name == null || name.trim().isEmpty() || a.get("name").getAsString().equals(name)) {
                        area = a;
                        break;
                    }
                }
                if (area == null) return StubServer.fail("暂无该地区的数据");
                int id = area.get("id").getAsInt();
                JsonArray home = new JsonArray(), mine = new JsonArray(), bannerList = new JsonArray();
                for (JsonObject plugin : plugins) {
                    if (aid(plugin) == 0 || aid(plugin) == id) {
                        (plugin.get("type").getAsInt() == 1 ? home : mine).add(plugin);
                    }
                }
                for (JsonObject banner : banners) {
                    if (aid(banner) == 0 || aid(banner) == id) bannerList.add(banner);
                }
                JsonObject data = new JsonObject();
                data.add("area", area);
                data.add("bannerList", bannerList);
                data.add("homePlugins", home);
                data.add("myPlugins", mine);
                data.add("advertisingList", new JsonArray());
                JsonObject json = StubServer.ok();
                json.add("data", data);
                return json;
            }
        });
        StubServer.route("plugins/getPluginsInfo", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                if (Store.byToken(p.get("token")) == null) return StubServer.fail("请先登录");
                for (JsonObject plugin : plugins) {
                    if (plugin.get("id").getAsString().equals(p.get("pid"))) {
                        JsonObject json = StubServer.ok();
                        json.add("data", plugin);
                        return json;
                    }
                }
                return StubServer.fail("应用不存在");
            }
        });
        StubServer.route("home/image", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws Exception {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int rgb = new Color(Integer.parseInt(p.get("color"), 16)).getRGB();
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return out.toByteArray();
            }
        });
    }
}
