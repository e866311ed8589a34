package com.veltera.im.asynchttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP requests; call them off the main thread.
 */
public class APIHttp {

    /**
     * The setting "server.host" (a system property): when set, every server address the code names
     * (the 203.0.113.x hosts and files.example) is sent to that host instead, on the same port.
     */
    public static String toServer(String url) {
        String host = System.getProperty("server.host");
        if (host == null || host.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^(https?://)(203\\.0\\.113\\.\\d+|files\\.example)", "$1" + host);
    }

    /** Posts the fields as a form (null values are left out); the answer keeps the body as text and as bytes. */
    public static ResultData post(String url, Map<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(toServer(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code != ResultManager.OK) {
                return ResultManager.createFailData("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            ResultData result = ResultManager.createSuccessData(bytes.toString("UTF-8"));
            result.setMbyte(bytes.toByteArray());
            return result;
        } catch (Exception e) {
            return ResultManager.createFailData(e.toString());
        }
    }
}
