package testutil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

/** Starts the stub server once per test run (in its own JVM) and talks to it. */
public class Stub {

    /** The host of the stub server and of the app's requests: the setting server.host (README). */
    public static final String HOST = System.getProperty("server.host", "127.0.0.1");

    public static synchronized void ensureStarted() throws Exception {
        if (listening()) return;
        final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Dserver.host=" + HOST, "stubserver.StubServer").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                process.destroy();
            }
        });
        for (int i = 0; i < 200 && !listening(); i++) Thread.sleep(50);
    }

    private static boolean listening() {
        try (Socket socket = new Socket(HOST, 20030)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Posts form fields (name, value, name, value …) to http://HOST:port/path and returns the JSON answer. */
    public static JSONObject post(int port, String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + port + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
