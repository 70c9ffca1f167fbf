// Stand-in for the Capacitor updater plugin (bundle info), written from its callers in this app.
package ee.forgr.capacitor_updater;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * What the updater knows of one bundle.
 */
public final class a_2 {
    public final String id;
    public final String version;
    public final b_2 status;
    public final Date date;
    public final String checksum;

    public a_2(String id, String version, b_2 status, Date date, String checksum) {
        this.id = id;
        this.version = version;
        this.status = status;
        this.date = date;
        this.checksum = checksum;
    }

    public String b() {
        return id;
    }

    public String d() {
        return version;
    }

    public JSONObject h() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("version", version);
        map.put("status", status.name());
        map.put("downloaded", date.getTime());
        map.put("checksum", checksum);
        return new JSONObject(map);
    }
}
