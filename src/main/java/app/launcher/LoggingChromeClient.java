/*
 * Logs each request to open a new window together with the launch code, creates no WebView itself,
 * and answers with the isDialog argument unchanged.
 */
package app.launcher;

import android.os.Message;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class LoggingChromeClient extends WebChromeClient {
    public final LaunchConfig config;

    public LoggingChromeClient(LaunchConfig config) {
        this.config = config;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        Log.d("✅GameActivity", "onCreateWindow " + this.config.code);
        return isDialog;
    }
}
