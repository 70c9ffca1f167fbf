package platform;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private preferences for its notification flags.
 */
public final class PreferencesHelper {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE);
    }
}
