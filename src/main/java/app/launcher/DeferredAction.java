/*
 * Holds three separate deferred jobs behind one Runnable, chosen by kind, with target, payload and
 * flag meaning different things in each. Kind 0 finishes the address check from ConnectionTask.
 * Kind 1 forwards to CapacitorUpdaterPlugin.useBundle. Any other kind sets or clears the app's
 * notification delegate and completes the given TaskCompletion.
 */
package app.launcher;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import com.lottery.app.MainActivity;

import ee.forgr.capacitor_updater.CapacitorUpdaterPlugin;

import notifications.NotificationDelegateHelper;

import platform.PreferencesHelper;

import tasks.TaskCompletion;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final boolean flag;
    public final Object target;
    public final Object payload;

    public DeferredAction(int kind, Object target, Object payload, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final MainActivity mainActivity = (MainActivity) target;
                if (flag) {
                    mainActivity.hasServerUrl = true;
                    // Saved before loading, so StartupTask step 2 can fall back to this address
                    // from the same preferences on a later start.
                    mainActivity.getSharedPreferences("CapacitorSettings", Context.MODE_PRIVATE).edit().putString("serverUrl", (String) payload).apply();
                    mainActivity.loadServerUrl((String) payload);
                    return;
                }
                // An address that doesn't answer is neither saved nor loaded: the offline page
                // offers the lookup again.
                mainActivity.hasServerUrl = false;
                // Run inline rather than on a thread: with a null address, kind 0 only posts a
                // runnable and loads local HTML into the WebView.
                new ConnectionTask(mainActivity, null, 0).run();
                return;
            case 1:
                CapacitorUpdaterPlugin.useBundle((CapacitorUpdaterPlugin) target, flag, (String) payload);
                return;
            default:
                // Sets or clears the notification delegate, only when called from this app itself
                Context context = (Context) target;
                TaskCompletion taskCompletion = (TaskCompletion) payload;
                // The finally sets a null result on every path through this try, including the
                // early return for a foreign caller and any thrown exception, so taskCompletion
                // always gets a result.
                try {
                    int callingUid = Binder.getCallingUid();
                    int appUid = context.getApplicationInfo().uid;
                    if (callingUid != appUid) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                        return;
                    }
                    SharedPreferences.Editor editor = PreferencesHelper.getPreferences(context).edit();
                    editor.putBoolean("proxy_notification_initialized", true);
                    editor.apply();
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    if (flag) {
                        NotificationDelegateHelper.setProxyDelegate(notificationManager);
                    } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                        NotificationDelegateHelper.clearDelegate(notificationManager);
                    }
                    return;
                } finally {
                    taskCompletion.setResult(null);
                }
        }
    }
}
