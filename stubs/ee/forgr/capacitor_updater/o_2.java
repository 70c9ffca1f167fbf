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
 * Updater core: bundles live in folder e; their infos, the current and the next bundle are kept here.
 */
public abstract class o_2 {
    public final x_2 a = new x_2();
    public final File e;
    public String r = "";
    public boolean f;
    public final Map<String, a_2> bundles = new HashMap<>();
    public final List<String> stats = new ArrayList<>();
    public a_2 current;
    public String next;

    protected o_2(File e) {
        this.e = e;
    }

    public abstract void t(String id, int percent);

    public void x(String action) {
        stats.add(action);
    }

    public void y(String action, String version) {
        stats.add(action + " " + version);
    }

    public boolean c(String id) {
        bundles.remove(id);
        return delete(new File(e, "versions/" + id));
    }

    public a_2 l() {
        return current != null ? current : new a_2("builtin", "builtin", b_2.SUCCESS, new Date(0), "");
    }

    public File F(File zip, String id, String destName) throws IOException {
        File dir = new File(e, destName);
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

    public static String u() {
        return UUID.randomUUID().toString();
    }

    public void i(File source, String path) throws IOException {
        File dest = new File(e, path);
        dest.getParentFile().mkdirs();
        Files.move(source.toPath(), dest.toPath());
    }

    public void w(a_2 info, String id) {
        if (info == null) {
            bundles.remove(id);
        } else {
            bundles.put(id, info);
        }
    }

    public void D(String id) {
        next = id;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
        return !file.exists();
    }
}
