/*
 * Runs one MainActivity startup step per step code. Steps 0 and 1 are splash timers that mark the
 * duration reached and ask the activity to hide the splash, step 1 only while it still shows. Step
 * 2 picks a server address from the bridge config, the bundled capacitor.config.json or the saved
 * serverUrl, and hands a reachable one to ConnectionTask kind 2, or else runs step 4 on the UI
 * thread. Step 3 removes the splash view and restores black system bars, step 4 clears
 * hasServerUrl, and any other code starts one request.
 */
package app.launcher;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.client.FrontendUtils;

import com.getcapacitor.Bridge;
import com.getcapacitor.CapConfig;
import com.lottery.app.MainActivity;

import executors.ExecutorTask;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import platform.WindowInsetsHelper;

import requests.RequestBuilder;
import requests.RequestCallback;

import runnables.ActivityRunnable;

import urls.UrlUtils;

import windows.StatusBarHelper;

public final class StartupTask implements Runnable {
    public final int step;
    public final MainActivity activity;

    public StartupTask(MainActivity mainActivity, int step) {
        this.step = step;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        String trimmed;
        MainActivity mainActivity = this.activity;
        switch (step) {
            case 0: {
                Log.d("MainActivity", "1111 splash duration reached");
                mainActivity.splashDurationReached = true;
                mainActivity.maybeHideSplash();
                return;
            }
            case 1: {
                Log.d("MainActivity", "2222 splash max wait reached");
                // Step 1 is a ceiling on the wait; once the splash is hidden it does nothing.
                if (!mainActivity.splashHidden) {
                    mainActivity.splashDurationReached = true;
                    mainActivity.maybeHideSplash();
                    return;
                }
                return;
            }
            case 2: {
                Bridge bridge = mainActivity.getBridge();
                InputStream inputStream = null;
                String serverUrl = null;
                boolean fromBridge = false;
                // Prefer the server URL of the bridge config, read by reflection
                if (bridge != null) {
                    try {
                        if (bridge.getConfig() != null) {
                            CapConfig config = bridge.getConfig();
                            // getServerUrl is looked up by name at runtime; if CapConfig lacks it,
                            // the NoSuchMethodException is ignored without logging and the asset
                            // file is read instead.
                            Object value = config.getClass().getMethod("getServerUrl").invoke(config);
                            if (value != null && !(trimmed = value.toString().trim()).isEmpty()) {
                                serverUrl = UrlUtils.normalize(trimmed);
                                fromBridge = true;
                            }
                        }
                    } catch (NoSuchMethodException ignored) {
                    } catch (Throwable error) {
                        Log.w("CapConfigUtil", "read serverUrl via reflection failed: " + error);
                    }
                }
                // Otherwise fall back to server.url of the bundled capacitor.config.json
                if (!fromBridge) {
                    try {
                        inputStream = mainActivity.getAssets().open("capacitor.config.json");
                        try {
                            // The buffer is sized from available() and filled by one read; a read
                            // returning 0 or -1 skips parsing.
                            byte[] buffer = new byte[inputStream.available()];
                            if (inputStream.read(buffer) > 0) {
                                JSONObject json = new JSONObject(new String(buffer, StandardCharsets.UTF_8));
                                // Both keys are checked first, so a file without server.url leaves
                                // serverUrl null instead of throwing.
                                if (json.has("server") && json.getJSONObject("server").has("url")) {
                                    String assetUrl = json.getJSONObject("server").getString("url");
                                    if (assetUrl != null) {
                                        assetUrl = assetUrl.trim();
                                        if (!assetUrl.isEmpty()) {
                                            serverUrl = UrlUtils.normalize(assetUrl);
                                        }
                                    }
                                }
                            }
                            inputStream.close();
                        } catch (Throwable readError) {
                            try {
                                inputStream.close();
                            } catch (Throwable closeError) {
                                readError.addSuppressed(closeError);
                            }
                            throw readError;
                        }
                    } catch (Throwable assetError) {
                        Log.w("CapConfigUtil", "read assets capacitor.config.json failed: " + assetError);
                    }
                }
                String savedUrl = mainActivity.getSharedPreferences("CapacitorSettings", Context.MODE_PRIVATE).getString("serverUrl", null);
                // Preference order: the config address if reachable, then the saved address if
                // reachable, else null. For example, an unreachable config address and a reachable
                // saved one yield the saved one.
                String url = UrlUtils.isAvailable(serverUrl) ? serverUrl : UrlUtils.isAvailable(savedUrl) ? savedUrl : null;
                if (url != null) {
                    // Kind 2 sets hasServerUrl and loads directly, skipping the second check that
                    // kind 0 would start.
                    mainActivity.runOnUiThread(new ConnectionTask(mainActivity, url, 2));
                    return;
                } else {
                    mainActivity.runOnUiThread(new StartupTask(mainActivity, 4));
                    return;
                }
            }
            case 3: {
                ViewGroup viewGroup = (ViewGroup) mainActivity.splashView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(mainActivity.splashView);
                }
                mainActivity.splashView = null;
                // With the splash gone, the window returns to opaque black status and navigation
                // bars, no light status bar, and default system UI visibility.
                WindowInsetsHelper.configure(mainActivity.getWindow(), false, false, false);
                mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                mainActivity.getWindow().setStatusBarColor(Color.BLACK);
                mainActivity.getWindow().setNavigationBarColor(Color.BLACK);
                StatusBarHelper.setLightStatusBar(mainActivity.getWindow(), false);
                mainActivity.getWindow().getDecorView().setSystemUiVisibility(0);
                return;
            }
            case 4:
                mainActivity.hasServerUrl = false;
                return;
            default:
                // requestStarted is set before anything is posted, so repeat runs of this step
                // return at once instead of sending a second request.
                if (mainActivity.requestStarted) {
                    return;
                }
                mainActivity.requestStarted = true;
                mainActivity.runOnUiThread(new ActivityRunnable(mainActivity, 1));
                RequestBuilder requestBuilder = new RequestBuilder(3);
                // The request is given language 0 and marked configured before
                // FrontendUtils.executor runs it with a RequestCallback of kind 4 bound to the
                // activity.
                requestBuilder.params.values.put("language", 0);
                requestBuilder.configured = true;
                FrontendUtils.executor.execute(new ExecutorTask(mainActivity, requestBuilder, new RequestCallback(4, mainActivity), 4));
                return;
        }
    }
}
