/*
 * Part of the stub server (see StubServer): statistics/*, baby/*, loadingPage/*.
 * The school data: two kindergartens with their classes; for each class and month of the last year
 * the share (percent) of families and teachers who used the parents' and the teachers' app, read
 * the notices and watched the baby show; the baby show videos and the launch adverts. The
 * statistics are computed from these records for the school (sid; all schools when none is sent),
 * month range (smonth..emonth, yyyyMM), statistic type and class that are asked for. The
 * kindergarten "彩虹幼儿园" has just opened and has no records yet, and the class "小二班" has not
 * used the teachers' app yet, nor the families of "小一班" the parents' app.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class SchoolApi {

    static final String HOST = "http://" + StubServer.HOST + ":20030/";
    /** Statistic types 1..4: 1 is the parents' app, 2 the teachers' app. */
    static final String[] TYPES = {"家长端使用率", "教师端使用率", "通知阅读率", "宝宝秀观看率"};
    static final int PAGE_SIZE = 5;

    static class Clazz {
        int id, sid;
        String name;
        /** type → month (yyyyMM) → percent */
        final Map<Integer, Map<Integer, Integer>> records = new HashMap<>();
    }

    static final Map<Integer, String> schools = new HashMap<>();
    static final List<Clazz> classes = new ArrayList<>();
    static final List<JsonObject> videos = new ArrayList<>();
    static final List<JsonObject> adverts = new ArrayList<>();

    static void advert(int id, int schoolId, int image) {
        JsonObject advert = new JsonObject();
        advert.addProperty("id", id);
        advert.addProperty("schoolId", schoolId);
        advert.addProperty("appType", 1);
        advert.addProperty("image", HOST + "school/image?id=" + image);
        advert.addProperty("redirect", HOST + "school/open-day");
        advert.addProperty("showTime", 3);
        adverts.add(advert);
    }

    public static void register() {
        schools.put(1, "阳光幼儿园");
        schools.put(2, "彩虹幼儿园");
        String[] names = {"大一班", "大二班", "中一班", "中二班", "小一班", "小二班"};
        for (int i = 0; i < names.length; i++) {
            Clazz c = addClass(101 + i, 1, names[i]);
            YearMonth month = YearMonth.now().minusMonths(11);
            for (int m = 0; m < 12; m++, month = month.plusMonths(1)) {
                for (int type = 1; type <= TYPES.length; type++) {
                    if (type == 2 && c.name.equals("小二班") || type == 1 && c.name.equals("小一班")) continue;
                    if (!c.records.containsKey(type)) c.records.put(type, new HashMap<Integer, Integer>());
                    c.records.get(type).put(yyyymm(month), 40 + (c.id * 13 + type * 7 + m * 5) % 60);
                }
            }
        }
        addClass(201, 2, "苗苗班");
        String[] titles = {"宝宝的舞蹈", "春游啦", "手工课", "六一儿歌", "画画时间", "运动会", "小小厨师",
                "故事大王", "种小树", "新年联欢", "认识动物", "做早操"};
        for (int i = 0; i < titles.length; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("id", i + 1);
            v.addProperty("sid", 1);
            v.addProperty("icon", HOST + "school/image?id=" + (i + 1));
            v.addProperty("videoName", titles[i]);
            v.addProperty("videoUrl", HOST + "school/video/" + (i + 1) + ".mp4");
            videos.add(v);
        }
        advert(1, 1, 100);
        advert(2, 0, 101);                                  // an app with no school yet asks for school 0

        StubServer.route("statistics/getSchoolStatisticsBySmonthAndEmonthPercent", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                List<Integer> months = months(p);
                JsonArray data = new JsonArray();
                for (int type = 1; type <= TYPES.length; type++) {
                    List<Integer> values = new ArrayList<>();
                    for (Clazz c : inSchool(p.get("sid"))) values.addAll(values(c, type, months));
                    if (values.isEmpty()) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("name", TYPES[type - 1]);
                    item.addProperty("type", type);
                    item.addProperty("result", mean(values));
                    data.add(item);
                }
                JsonObject json = StubServer.ok();
                json.add("data", data);
                return json;
            }
        });
        StubServer.route("statistics/StatisticsBySmonthAndEmonthPercent", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                List<Integer> months = months(p);
                int type = Integer.parseInt(p.get("type"));
                List<Clazz> school = inSchool(p.get("sid"));
                JsonArray years = new JsonArray();
                for (Integer month : months) {
                    List<Integer> values = new ArrayList<>();
                    for (Clazz c : school) values.addAll(values(c, type, Collections.singletonList(month)));
                    if (values.isEmpty()) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("monthName", month % 100 + "月");
                    item.addProperty("percent", mean(values));
                    years.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("Top5", top5(rank(school, type, months, false)));
                data.add("Years", years);
                JsonObject json = StubServer.ok();
                json.add("data", data);
                return json;
            }
        });
        StubServer.route("statistics/clazzStatisticsAppUse", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                Clazz clazz = null;
                for (Clazz c : classes) {
                    if (String.valueOf(c.id).equals(p.get("clazzId")) && String.valueOf(c.sid).equals(p.get("sid"))) clazz = c;
                }
                if (clazz == null) return StubServer.fail("班级不存在");
                List<Integer> months = months(p);
                List<Clazz> school = inSchool(p.get("sid"));
                JsonObject data = new JsonObject();
                String[] who = {"Parents", "Teacher"};
                for (int type = 1; type <= 2; type++) {
                    JsonArray years = new JsonArray();
                    for (Integer month : months) {
                        List<Integer> v = values(clazz, type, Collections.singletonList(month));
                        if (v.isEmpty()) continue;
                        JsonObject item = new JsonObject();
                        item.addProperty("month", month % 100);
                        item.addProperty("id", month);
                        item.addProperty("percent", v.get(0));
                        years.add(item);
                    }
                    data.add(who[type - 1] + "Years", years);
                    data.add(who[type - 1] + "HighTop5", top5(rank(school, type, months, true)));
                    List<JsonObject> low = rank(school, type, months, true);
                    Collections.reverse(low);
                    data.add(who[type - 1] + "Top5", top5(low));
                }
                JsonObject json = StubServer.ok();
                json.add("data", data);
                return json;
            }
        });
        StubServer.route("baby/getbabyshow", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                List<JsonObject> list = new ArrayList<>();
                for (int i = videos.size() - 1; i >= 0; i--) {
                    if (p.get("sid") == null || videos.get(i).get("sid").getAsString().equals(p.get("sid"))) list.add(videos.get(i));
                }
                int page = Integer.parseInt(p.get("page"));
                JsonArray rows = new JsonArray();
                for (int i = page * PAGE_SIZE; i >= 0 && i < list.size() && i < (page + 1) * PAGE_SIZE; i++) rows.add(list.get(i));
                JsonObject data = new JsonObject();
                data.add("data", rows);
                JsonObject json = StubServer.ok();
                json.add("data", data);
                return json;
            }
        });
        StubServer.route("loadingPage/getAllListByType", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                JsonArray data = new JsonArray();
                for (JsonObject a : adverts) {
                    if (a.get("appType").getAsString().equals(p.get("appType")) && a.get("schoolId").getAsString().equals(p.get("schoolId"))) data.add(a);
                }
                JsonObject json = StubServer.ok();
                json.add("data", data);
                return json;
            }
        });
        StubServer.route("school/image", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws Exception {
                int id = Integer.parseInt(p.get("id"));
                BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 16; y++) image.setRGB(x, y, Color.HSBtoRGB(id * 0.13f, 0.5f, 0.9f));
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return out.toByteArray();
            }
        });
    }

    static Clazz addClass(int id, int sid, String name) {
        Clazz c = new Clazz();
        c.id = id;
        c.sid = sid;
        c.name = name;
        classes.add(c);
        return c;
    }

    static int yyyymm(YearMonth month) {
        return month.getYear() * 100 + month.getMonthValue();
    }

    /** The months smonth..emonth (yyyyMM), both included. */
    static List<Integer> months(Map<String, String> p) {
        List<Integer> months = new ArrayList<>();
        YearMonth end = YearMonth.of(Integer.parseInt(p.get("emonth")) / 100, Integer.parseInt(p.get("emonth")) % 100);
        for (YearMonth m = YearMonth.of(Integer.parseInt(p.get("smonth")) / 100, Integer.parseInt(p.get("smonth")) % 100);
             !m.isAfter(end); m = m.plusMonths(1)) {
            months.add(yyyymm(m));
        }
        return months;
    }

    static List<Clazz> inSchool(String sid) {
        List<Clazz> list = new ArrayList<>();
        for (Clazz c : classes) if (sid == null || String.valueOf(c.sid).equals(sid)) list.add(c);
        return list;
    }

    static List<Integer> values(Clazz c, int type, List<Integer> months) {
        List<Integer> values = new ArrayList<>();
        Map<Integer, Integer> byMonth = c.records.get(type);
        for (Integer month : months) if (byMonth != null && byMonth.containsKey(month)) values.add(byMonth.get(month));
        return values;
    }

    static float mean(List<Integer> values) {
        float sum = 0;
        for (Integer v : values) sum += v;
        return Math.round(sum / values.size() * 10) / 10f;
    }

    /** The classes with records of this type, best first: {id, class, result} (result whole or to one decimal). */
    static List<JsonObject> rank(List<Clazz> school, int type, List<Integer> months, boolean whole) {
        List<JsonObject> ranked = new ArrayList<>();
        for (Clazz c : school) {
            List<Integer> v = values(c, type, months);
            if (v.isEmpty()) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", c.id);
            item.addProperty("class", c.name);
            if (whole) item.addProperty("result", Math.round(mean(v)));
            else item.addProperty("result", mean(v));
            ranked.add(item);
        }
        Collections.sort(ranked, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Float.compare(b.get("result").getAsFloat(), a.get("result").getAsFloat());
            }
        });
        return ranked;
    }

    static JsonArray top5(List<JsonObject> ranked) {
        JsonArray array = new JsonArray();
        for (int i = 0; i < ranked.size() && i < 5; i++) array.add(ranked.get(i));
        return array;
    }
}
