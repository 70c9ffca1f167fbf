package com.lottery.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import app.launcher.ClickDispatcher;
import app.launcher.LaunchConfig;
import app.launcher.LoggingChromeClient;

/**
 * The game screen: the page of the Intent's url in a web view, under a close button. The extras
 * code, action, url, message and title fill its LaunchConfig.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LaunchConfig config = new LaunchConfig();
        config.code = intent.getIntExtra("code", 0);
        config.action = intent.getStringExtra("action");
        config.url = intent.getStringExtra("url");
        config.message = intent.getStringExtra("message");
        config.title = intent.getStringExtra("title");
        setTitle(config.title);

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new ClickDispatcher(this, 0));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With multiple windows on, the web view asks the chrome client to open new ones.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new LoggingChromeClient(config));
        webView.loadUrl(config.url);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(close);
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
    }
}
