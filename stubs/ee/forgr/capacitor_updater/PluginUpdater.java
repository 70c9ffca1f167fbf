// Stand-in for the Capacitor updater plugin (its core), written from its callers in this app.
package ee.forgr.capacitor_updater;

import java.io.File;
import java.util.Map;

/**
 * The updater core of a plugin: download progress goes to the plugin's listeners.
 */
public final class PluginUpdater extends CapacitorUpdater {
    public final CapacitorUpdaterPlugin plugin;

    public PluginUpdater(CapacitorUpdaterPlugin plugin, File folder) {
        super(folder);
        this.plugin = plugin;
    }

    @Override
    public void notifyDownload(String id, int percent) {
        plugin.notifyListeners("download", CapacitorUpdaterPlugin.toJson(plugin, Map.of("id", id, "percent", percent)));
    }
}
