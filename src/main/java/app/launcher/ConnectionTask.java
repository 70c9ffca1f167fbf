/*
 * Runs one of three steps of the server-address lookup, picked by kind. Kind 0 posts an
 * ActivityRunnable to the UI thread, then either shows a local offline page when no address is
 * given or starts a thread running kind 1. Kind 1 probes the address and passes the answer to
 * DeferredAction kind 0 on the UI thread. Any other kind marks the activity as having a server URL
 * and loads it.
 */
package app.launcher;

import android.webkit.WebView;

import com.lottery.app.MainActivity;

import runnables.ActivityRunnable;

import urls.UrlUtils;

public final class ConnectionTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String url;

    public ConnectionTask(MainActivity mainActivity, String url, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.url = url;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0: {
                mainActivity.runOnUiThread(new ActivityRunnable(mainActivity, 2));
                // Null, empty and whitespace-only addresses all count as missing.
                if (url == null || url.trim().isEmpty()) {
                    // No address to try: show an offline page with a retry button
                    WebView webView = null;
                    if (mainActivity.getBridge() != null) {
                        webView = mainActivity.getBridge().getWebView();
                    }
                    if (webView != null) {
                        // The page's button calls AndroidRetry.retry only if that object and its
                        // method exist, so the button does nothing when no such interface is
                        // present in the page.
                        webView.loadDataWithBaseURL("about:blank",
                            "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width, initial-scale=1'>" +
                            "<style>body{background:#000;color:#eee;font-family:sans-serif;text-align:center;padding:40px}button{padding:12px 18px;font-size:16px;margin:6px;border:0;border-radius:8px}</style></head>" +
                            "<body><h1>Connection unavailable</h1><p>We can’t reach the server. Try finding an available address.</p>" +
                            "<button onclick='(AndroidRetry&&AndroidRetry.retry&&AndroidRetry.retry())'>Find Available Address</button>" +
                            "</body></html>", "text/html", "UTF-8", null);
                    }
                } else {
                    // Check the address off the UI thread
                    new Thread(new ConnectionTask(mainActivity, url, 1)).start();
                }
                return;
            }
            case 1: {
                // Runs on the thread started by kind 0, which keeps this check off the UI thread;
                // its result becomes DeferredAction's flag.
                boolean available = UrlUtils.isAvailable(url);
                mainActivity.runOnUiThread(new DeferredAction(0, mainActivity, url, available));
                return;
            }
            default:
                mainActivity.hasServerUrl = true;
                mainActivity.loadServerUrl(url);
                return;
        }
    }
}
