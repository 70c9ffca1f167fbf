/*
 * Shows the app in the bridge's web view behind a full-screen splash and drives startup through
 * StartupTask steps. onCreate posts step 0 after 1.5 s and step 1 after 6 s on the main looper,
 * and runs step 2 on a new thread. maybeHideSplash acts only once the splashDurationReached flag
 * is set, and only on its first such call. It then runs step 3, and runs the lookup step when
 * hasServerUrl is false. This class never sets those two flags itself. retry and the back button
 * are the only other ways in.
 */
package com.lottery.app;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.launcher.DialogClickListener;
import app.launcher.StartupTask;

import com.getcapacitor.BridgeActivity;

import platform.WindowInsetsHelper;

/**
 * The launcher. A splash covers the web view while the server address is resolved from the
 * config, the saved address or a lookup; the offline page looks it up again through
 * AndroidRetry.retry().
 */
public class MainActivity extends BridgeActivity {
    public static final long SPLASH_DURATION_MS = 1500;
    /**
     * Delay for StartupTask 1, counted from onCreate like the one above, so it comes 4.5 s after
     * step 0.
     */
    public static final long SPLASH_MAX_WAIT_MS = 6000;
    // StartupTask runs the address lookup for any step above 4.
    public static final int LOOKUP_STEP = 5;


    public boolean hasServerUrl;
    public boolean splashDurationReached;
    /**
     * Set once by maybeHideSplash, before step 3 runs, so later calls return early.
     */
    public boolean splashHidden;
    /**
     * RequestCallback clears this when a lookup answer arrives.
     */
    public boolean requestStarted;
    public View splashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any page loads, so the offline page can call AndroidRetry.retry(); the
        // name must match the page's script.
        getBridge().getWebView().addJavascriptInterface(this, "AndroidRetry");
        WindowInsetsHelper.configure(getWindow(), true, true, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        splashView = new View(this);
        splashView.setBackgroundColor(0xFF0D47A1);
        // addContentView stacks the splash above the bridge's content, and MATCH_PARENT makes it
        // cover the whole web view.
        addContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new StartupTask(this, 0), SPLASH_DURATION_MS);
        handler.postDelayed(new StartupTask(this, 1), SPLASH_MAX_WAIT_MS);
        // Step 2 runs off the UI thread, so it does not hold up the posted splash steps.
        new Thread(new StartupTask(this, 2)).start();
    }

    public void loadServerUrl(String url) {
        getBridge().getWebView().loadUrl(url);
    }

    public void maybeHideSplash() {
        if (!splashDurationReached || splashHidden) {
            return;
        }
        splashHidden = true;
        new StartupTask(this, 3).run();
        if (!hasServerUrl) {
            new StartupTask(this, LOOKUP_STEP).run();
        }
    }

    /** Called by the offline page's button. */
    @JavascriptInterface
    public void retry() {
        // Android calls JavascriptInterface methods on a WebView background thread, not the UI
        // thread, so the lookup step starts from there.
        new StartupTask(this, LOOKUP_STEP).run();
    }

    @Override
    public void onBackPressed() {
        WebView webView = getBridge().getWebView();
        // Back walks the web view's history first; the exit dialog shows only when there is
        // nothing to go back to, and Stay just dismisses it.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("Exit the app?")
                .setPositiveButton("Exit", new DialogClickListener(0, this))
                .setNegativeButton("Stay", null)
                .show();
    }
}
