/*
 * The school app's main screen: a WebView on the web app's start page, the "startUrl" extra. When it
 * is opened from a push notice (extra "push") there is no start URL, and it opens the installed
 * widget's start page, or the bundled one.
 */
package com.welvorio.xq.baselib.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltera.im.utils.FileUtils;
import com.welvorio.xq.baselib.base.BaseActivity;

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
    }
}
