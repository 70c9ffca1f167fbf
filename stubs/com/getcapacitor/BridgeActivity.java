// Stand-in for Capacitor's BridgeActivity (the web-app host), written from its callers in this
// app: an Activity whose Bridge holds the web view it shows.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the web view of its Bridge as the content.
 */
public class BridgeActivity extends Activity {
    protected Bridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge = new Bridge(this);
        setContentView(bridge.getWebView());
    }

    public Bridge getBridge() {
        return bridge;
    }
}
