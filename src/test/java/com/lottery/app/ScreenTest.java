/*
 * Checks GameActivity, which loads the URL it is started with beside a close button. Also checks
 * two dialogs shown over a plain Activity: CancelableDialog with a message and a close button, and
 * OptionsFragment, whose dialog shows a state text and a button that rebuilds its view after a
 * confirm dialog. content gives the root child of a dialog's content frame, where these tests find
 * their views by position.
 */
package com.lottery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.launcher.LoggingChromeClient;

import dialog.CancelableDialog;

import options.OptionsFragment;
import options.OptionsState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The game screen and the two dialogs, each opened by a screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    private static ViewGroup content(Dialog dialog) {
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void gameScreenLoadsTheUrlLogsNewWindowsAndCloses() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:18080/game").putExtra("code", 7).putExtra("title", "Game");
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), GameActivity.class)).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Child 0 is the close button and child 1 is the web view.
        WebView webView = (WebView) layout.getChildAt(1);
        assertEquals("http://127.0.0.1:18080/game", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().supportMultipleWindows());
        // New-window requests are accepted and logged with the request code from the intent, here
        // 7.
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, true, true, null));
        assertTrue(ShadowLog.getLogsForTag("✅GameActivity").get(0).msg.endsWith(" 7"));
        // The chrome client keeps the title extra in its config.
        assertTrue(((LoggingChromeClient) shadowOf(webView).getWebChromeClient()).config.title.equals("Game"));

        layout.getChildAt(0).performClick();
        // The close button finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelableDialogShowsItsMessageAndItsCloseButtonCancels() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        CancelableDialog dialog = new CancelableDialog(screen, "Connection lost");
        boolean[] cancelled = {false};
        dialog.setOnCancelListener(d -> cancelled[0] = true);
        dialog.show();
        // Child 0 shows the message and child 1 is the close button.
        assertEquals("Connection lost", ((TextView) content(dialog).getChildAt(0)).getText().toString());

        content(dialog).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        // Closing runs the cancel listener and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    private static OptionsFragment open(OptionsState state) {
        Activity screen = Robolectric.setupActivity(Activity.class);
        OptionsFragment fragment = new OptionsFragment();
        fragment.state = state;
        fragment.show(screen.getFragmentManager(), "options");
        // Runs the show transaction now and then the main looper, so the dialog and its views
        // exist on return.
        screen.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void optionsButtonAsksAndItsDialogRebuildsTheViewWithTheState() {
        OptionsFragment fragment = open(new OptionsState("Sound: on"));
        TextView before = fragment.stateText;
        assertEquals("Sound: on", before.getText().toString());

        // The button asks first; only the confirm dialog's positive button rebuilds the view.
        content(fragment.dialog).getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rebuilding puts a new TextView in place of the old one and fills it again from the
        // state.
        assertTrue(fragment.stateText != before);
        assertSame(fragment.stateText, content(fragment.dialog).getChildAt(0));
        assertEquals("Sound: on", fragment.stateText.getText().toString());
    }

    @Test
    public void rebuildWithNoStateLeavesTheTextEmpty() {
        OptionsFragment fragment = open(null);
        // With no state the text starts as a loading placeholder and is empty after a rebuild.
        assertEquals("Loading…", fragment.stateText.getText().toString());

        content(fragment.dialog).getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", fragment.stateText.getText().toString());
    }
}
