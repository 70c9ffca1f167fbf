// Stand-in for the Capacitor updater plugin (its core), written from its callers in this app.
package ee.forgr.capacitor_updater;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Updater core: bundles live in folder baseDir; their infos, the current and the next bundle are kept here.
 */
public abstract class CapacitorUpdater {
    public final Logger logger = new Logger();
    public final File baseDir;
    public String publicKey = "";
    public boolean directUpdate;
    public final Map<String, BundleInfo> bundles = new HashMap<>();
    public final List<String> stats = new ArrayList<>();
    public BundleInfo current;
    public String next;

    protected CapacitorUpdater(File baseDir) {
        this.baseDir = baseDir;
    }

    public abstract void notifyDownload(String id, int percent);

    /**
     * This stub only appends the action to the list stats and sends nothing, unlike the real
     * updater, which posts each stats event over the network to its stats endpoint.
     */
    public void sendStats(String action) {
        stats.add(action);
    }

    public void sendStats(String action, String version) {
        stats.add(action + " " + version);
    }

    public boolean delete(String id) {
        bundles.remove(id);
        return deleteTree(new File(baseDir, "versions/" + id));
    }

    public BundleInfo getCurrentBundle() {
        return current != null ? current : new BundleInfo("builtin", "builtin", BundleStatus.SUCCESS, new Date(0), "");
    }

    public File unzip(File zip, String id, String destName) throws IOException {
        File dir = new File(baseDir, destName);
        dir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    Files.copy(in, out.toPath());
                }
            }
        }
        return dir;
    }

    public static String randomString() {
        return UUID.randomUUID().toString();
    }

    public void moveInto(File source, String path) throws IOException {
        File dest = new File(baseDir, path);
        dest.getParentFile().mkdirs();
        Files.move(source.toPath(), dest.toPath());
    }

    public void saveBundleInfo(BundleInfo info, String id) {
        if (info == null) {
            bundles.remove(id);
        } else {
            bundles.put(id, info);
        }
    }

    public void setNextBundle(String id) {
        next = id;
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
        return !file.exists();
    }
}
