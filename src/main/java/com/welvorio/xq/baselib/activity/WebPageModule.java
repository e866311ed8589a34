/*
 * The school app's main screen: a WebView on the web app's start page, the "startUrl" extra. When it
 * is opened from a push notice (extra "push") there is no start URL, and it opens the installed
 * widget's start page, or the bundled one. It also fetches the school's adverts for the next start.
 */
package com.welvorio.xq.baselib.activity;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltera.im.utils.FileUtils;
import com.welvorio.xq.baselib.base.BaseActivity;
import com.welvorio.xq.baselib.data.SharedPreferencesData;
import com.welvorio.xq.baselib.http.RetrofitFactory;
import com.welvorio.xq.baselib.http.Utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebPageModule extends BaseActivity {

    private WebView webView;

    @Override
    protected void initView() {
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
    }

    @Override
    protected void doAnything() {
        String startUrl = getIntent().getStringExtra("startUrl");
        if (startUrl == null) {
            startUrl = FileUtils.fileIsExists(FileUtils.getWidgetPath() + "widget/index.html")
                    ? "file://" + FileUtils.getWidgetPath() + "widget/index.html"
                    : "file:///android_asset/widget/index.html";
        }
        webView.loadUrl(startUrl);
        fetchAdverts();
    }

    /**
     * Stores the cached school's adverts (app type 1) in the forms SplashActivity and
     * SplashAdvertisingActivity read: the saved images' paths, the redirects and the network images
     * as JSON arrays, and the show time. No adverts store empty lists.
     */
    private void fetchAdverts() {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = RetrofitFactory.getInstance()
                            .getSplashAdvertising(1, SharedPreferencesData.UserData.getSchoolId(context)).execute().body().string();
                    JSONArray adverts = new JSONObject(body).getJSONArray("data");
                    JSONArray images = new JSONArray(), redirects = new JSONArray(), networkImages = new JSONArray();
                    int showTime = 0;
                    OkHttpClient client = new OkHttpClient();
                    for (int i = 0; i < adverts.length(); i++) {
                        JSONObject advert = adverts.getJSONObject(i);
                        String url = advert.getString("image");
                        byte[] image = client.newCall(new Request.Builder().url(url).build()).execute().body().bytes();
                        images.put(Utils.writeResponseBodyToDisk(context, image, "advert_" + advert.getString("id")));
                        redirects.put(advert.getString("redirect"));
                        networkImages.put(url);
                        showTime = advert.getInt("showTime");
                    }
                    SharedPreferencesData.SplashData.setSplashAdvertisingData(context, images.toString(),
                            redirects.toString(), networkImages.toString(), showTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
