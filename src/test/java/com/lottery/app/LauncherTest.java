/*
 * Checks MainActivity's start-up: the splash and window reset, which server address the web view
 * loads, the offline page and its retry, and back handling. Real HTTP servers answer on the fixed
 * ports the activity checks. serve starts one, and stopServers shuts all of them after each test
 * so the ports are free again. await drives the main looper until the activity's background checks
 * land.
 */
package com.lottery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import lookup.AddressServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** MainActivity against address servers on the ports of capacitor.config.json. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * The address the activity loads when a server answers on its port.
     */
    static final String CONFIG_URL = "http://127.0.0.1:18080/";
    /**
     * The lookup server's own address; when offered as a candidate it answers, because it is the
     * running server.
     */
    static final String LOOKUP_SERVER = "http://127.0.0.1:18765/";
    private final List<HttpServer> servers = new ArrayList<>();

    @After
    public void stopServers() {
        servers.forEach(server -> server.stop(0));
        servers.clear();
    }

    private String serve(int port, String... candidates) throws IOException {
        HttpServer server = AddressServer.start(port, Arrays.asList(candidates));
        servers.add(server);
        // Port 0 lets the system pick a free port, so the URL is built from the port actually
        // bound.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of running main-looper tasks and 20 ms sleeps, about 10 seconds, before
        // the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.getBridge().getWebView());
    }

    private static MainActivity startAndHideSplash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.SPLASH_DURATION_MS));
        return activity;
    }

    private static boolean offline(MainActivity activity) {
        return web(activity).getLastLoadDataWithBaseURL() != null
                && web(activity).getLastLoadDataWithBaseURL().data.contains("Connection unavailable");
    }

    @Test
    public void splashIsShownThenRemovedWithTheWindowReset() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.splashView.getParent() != null);
        // While the splash shows, the status bar is translucent.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.SPLASH_DURATION_MS));
        assertTrue(activity.splashHidden);
        assertNull(activity.splashView);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // After it, the flag is cleared and the status bar is opaque black.
        assertEquals(0xFF000000, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void configUrlThatAnswersIsLoadedElseTheSavedOne() throws Exception {
        serve(18080);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> CONFIG_URL.equals(web(first).getLastLoadedUrl()));
        assertTrue(first.hasServerUrl);

        // With nothing on the config port, the address saved in the CapacitorSettings preferences
        // is loaded.
        stopServers();
        String saved = serve(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("CapacitorSettings", 0).edit().putString("serverUrl", saved).commit();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> saved.equals(web(second).getLastLoadedUrl()));
    }

    @Test
    public void lookupAddressIsCheckedSavedAndLoaded() throws Exception {
        // The lookup server offers the config address, which has no server here, and its own
        // address, which answers.
        serve(18765, CONFIG_URL, LOOKUP_SERVER);
        MainActivity activity = startAndHideSplash();
        await(() -> LOOKUP_SERVER.equals(web(activity).getLastLoadedUrl()));
        // The answering candidate is saved, and requestStarted is false again once the check is
        // done.
        assertEquals(LOOKUP_SERVER, activity.getSharedPreferences("CapacitorSettings", 0).getString("serverUrl", null));
        assertFalse(activity.requestStarted);

        // A check of an address that does not answer keeps the saved address and shows the offline
        // page over the loaded one.
        new app.launcher.ConnectionTask(activity, "http://127.0.0.1:9/", 1).run();
        assertEquals(LOOKUP_SERVER, activity.getSharedPreferences("CapacitorSettings", 0).getString("serverUrl", null));
        assertTrue(offline(activity) && LOOKUP_SERVER.equals(web(activity).getLastLoadedUrl()));
    }

    @Test
    public void failedOrBlankLookupShowsOfflinePageWhoseButtonLooksUpAgain() throws Exception {
        MainActivity activity = startAndHideSplash();
        // With no servers the lookup fails and the offline page shows.
        await(() -> offline(activity) && !activity.requestStarted);

        serve(18765, CONFIG_URL);
        MainActivity blank = startAndHideSplash();
        // Offering only the dead config address counts the same as a failed lookup.
        await(() -> offline(blank) && !blank.requestStarted);

        serve(18080);
        ((MainActivity) web(blank).getJavascriptInterface("AndroidRetry")).retry();
        await(() -> CONFIG_URL.equals(web(blank).getLastLoadedUrl()));
    }

    @Test
    public void backGoesBackInThePageElseTheExitDialogFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web(activity).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());

        web(activity).setCanGoBack(false);
        activity.onBackPressed();
        // When the page cannot go back, back opens an exit dialog whose positive button finishes
        // the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
