// Stand-in for the Capacitor updater plugin, written from its callers in this app.
package ee.forgr.capacitor_updater;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The plugin: its updater core working in a folder, and the listeners of its events.
 */
public class CapacitorUpdaterPlugin {
    public final List<BiConsumer<String, Object>> listeners = new ArrayList<>();
    public final PluginUpdater updater;

    public CapacitorUpdaterPlugin(File folder) {
        updater = new PluginUpdater(this, folder);
    }

    public void notifyListeners(String event, Object data) {
        for (BiConsumer<String, Object> listener : listeners) {
            listener.accept(event, data);
        }
    }

    public static JSONObject toJson(CapacitorUpdaterPlugin plugin, Map<?, ?> map) {
        return new JSONObject(map);
    }

    public static void setCurrentBundle(CapacitorUpdaterPlugin plugin, BundleInfo bundle) {
        plugin.updater.current = bundle;
    }

    public static void useBundle(CapacitorUpdaterPlugin plugin, boolean now, String id) {
        if (now) {
            setCurrentBundle(plugin, plugin.updater.bundles.get(id));
        } else {
            plugin.updater.setNextBundle(id);
        }
    }
}
