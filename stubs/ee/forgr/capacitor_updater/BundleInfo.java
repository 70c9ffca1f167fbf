// Stand-in for the Capacitor updater plugin (bundle info), written from its callers in this app.
package ee.forgr.capacitor_updater;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * What the updater knows of one bundle.
 */
public final class BundleInfo {
    public final String id;
    public final String version;
    public final BundleStatus status;
    public final Date date;
    public final String checksum;

    public BundleInfo(String id, String version, BundleStatus status, Date date, String checksum) {
        this.id = id;
        this.version = version;
        this.status = status;
        this.date = date;
        this.checksum = checksum;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public JSONObject toJSON() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("version", version);
        map.put("status", status.name());
        map.put("downloaded", date.getTime());
        map.put("checksum", checksum);
        return new JSONObject(map);
    }
}
