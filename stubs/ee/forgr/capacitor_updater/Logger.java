// Stand-in for the Capacitor updater plugin (its logger), written from its callers in this app.
package ee.forgr.capacitor_updater;

import android.util.Log;

/**
 * The updater's logger.
 */
public final class Logger {

    public void error(String message) {
        Log.e("CapacitorUpdater", message);
    }

    public void info(String message) {
        Log.i("CapacitorUpdater", message);
    }
}
