// Stand-in for Capacitor's Bridge, written from its callers in this app: the web view, with
// JavaScript on, and the app's config.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Joins the web view and the config of one BridgeActivity.
 */
public class Bridge {
    private final WebView webView;
    private final CapConfig config;

    public Bridge(Activity activity) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        config = new CapConfig(activity);
    }

    public WebView getWebView() {
        return webView;
    }

    public CapConfig getConfig() {
        return config;
    }
}
