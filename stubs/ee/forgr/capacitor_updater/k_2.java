// Stand-in for the Capacitor updater plugin (its core), written from its callers in this app.
package ee.forgr.capacitor_updater;

import java.io.File;
import java.util.Map;

/**
 * The updater core of a plugin: download progress goes to the plugin's listeners.
 */
public final class k_2 extends o_2 {
    public final CapacitorUpdaterPlugin w;

    public k_2(CapacitorUpdaterPlugin w, File folder) {
        super(folder);
        this.w = w;
    }

    @Override
    public void t(String id, int percent) {
        w.notifyListeners("download", CapacitorUpdaterPlugin.D(w, Map.of("id", id, "percent", percent)));
    }
}
