/*
 * Part of the stub server (see StubServer): the app versions it publishes. version/add and
 * version/delete are the server's own admin calls, for publishing and withdrawing a release.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VersionApi {

    private static final List<JsonObject> versions = new ArrayList<>();

    public static void register() {
        JsonObject first = new JsonObject();
        first.addProperty("versionNumber", "1.0.0");
        first.addProperty("name", "1.0.0");
        first.addProperty("info", "首个版本");
        first.addProperty("url", "http://" + StubServer.HOST + ":20030/download/im-1.0.0.apk");
        first.addProperty("must", 0);
        first.addProperty("type", "1");
        versions.add(first);
        StubServer.route("version/getNewVersionList", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                synchronized (versions) {
                    JsonObject newest = null;
                    for (JsonObject v : versions) {
                        if (v.get("type").getAsString().equals(p.get("type"))
                                && (newest == null || compare(v.get("versionNumber").getAsString(), newest.get("versionNumber").getAsString()) > 0)) {
                            newest = v;
                        }
                    }
                    if (newest == null) return StubServer.fail("没有版本信息");
                    JsonObject json = StubServer.ok();
                    json.add("data", newest);
                    return json;
                }
            }
        });
        StubServer.route("version/add", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                JsonObject v = new JsonObject();
                for (String key : new String[]{"versionNumber", "name", "info", "url", "type"}) v.addProperty(key, p.get(key));
                v.addProperty("must", Integer.parseInt(p.get("must")));
                synchronized (versions) {
                    versions.add(v);
                }
                return StubServer.ok();
            }
        });
        StubServer.route("version/delete", new StubServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) {
                synchronized (versions) {
                    for (int i = versions.size() - 1; i > 0; i--) {
                        if (versions.get(i).get("versionNumber").getAsString().equals(p.get("versionNumber"))) versions.remove(i);
                    }
                }
                return StubServer.ok();
            }
        });
    }

    /** Compares dotted version numbers part by part. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
