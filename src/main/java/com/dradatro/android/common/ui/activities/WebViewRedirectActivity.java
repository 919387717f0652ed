package com.dradatro.android.common.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Follows a link ("REDIRECT_URL") in a web view until it leads to a store page, which is then
 * opened in the store app.
 */
public class WebViewRedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("market://") || url.contains("play.google.com/store")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        // no store app: the page stays
                        return false;
                    }
                    finish();
                    return true;
                }
                return false;
            }
        });
        String url = getIntent().getStringExtra("REDIRECT_URL");
        if (url == null) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }
}
