/*
 * Loads the URL from the intent extra "address" into a WebView with JavaScript on, keeps every
 * followed link inside the same WebView, copies each page title into the title bar, and makes back
 * step through the page history before the screen closes.
 */
package com.veltera.im;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltera.im.activity.BaseActivity;

/**
 * Shows the web page at the extra "address"; links open in the same view.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        addActivity(this);

        final TextView title = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView.loadUrl(getIntent().getStringExtra("address"));
    }

    @Override
    public void onBackPressed() {
        // Back, from the key or the back view, first walks the WebView history; only when there is
        // no earlier page does the activity close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
