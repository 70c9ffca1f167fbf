/*
 * Starts MainActivity and lets the splash time pass. It then polls the main looper up to 500
 * times, 20 ms apart, until the web view loads a URL or inline data, and prints which screen came
 * up.
 */
package com.lottery.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The README's start: MainActivity from its launch until its screen settles, then what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.getBridge().getWebView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.SPLASH_DURATION_MS));
        for (int i = 0; i < 500 && web.getLastLoadedUrl() == null && web.getLastLoadDataWithBaseURL() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A loaded URL means a page, inline data means the offline page, and neither means the
        // splash is still shown.
        System.out.println(web.getLastLoadedUrl() != null ? "Screen: page " + web.getLastLoadedUrl()
                : web.getLastLoadDataWithBaseURL() != null ? "Screen: offline page with its retry button" : "Screen: splash");
    }
}
