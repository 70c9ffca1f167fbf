// Stand-in for Capacitor's CapConfig, written from its callers in this app: the settings of the
// asset capacitor.config.json.
package com.getcapacitor;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The parsed capacitor.config.json. A missing or broken file gives empty settings.
 */
public class CapConfig {
    public final JSONObject json;

    public CapConfig(Context context) {
        JSONObject parsed = new JSONObject();
        try (InputStream in = context.getAssets().open("capacitor.config.json")) {
            parsed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
        json = parsed;
    }

    public String getServerUrl() {
        JSONObject server = json.optJSONObject("server");
        return server == null ? null : server.optString("url", null);
    }
}
