package notifications;

import android.app.NotificationManager;

/**
 * Sets or clears the package that may post notifications for this app (the proxy of Play services).
 */
public final class NotificationDelegateHelper {

    public static void setProxyDelegate(NotificationManager manager) {
        manager.setNotificationDelegate("com.google.android.gms");
    }

    public static void clearDelegate(NotificationManager manager) {
        manager.setNotificationDelegate(null);
    }
}
