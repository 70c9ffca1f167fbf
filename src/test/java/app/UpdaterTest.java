/*
 * Checks the update plugin: a deferred notification step, the step that marks or applies a pending
 * bundle, and download status changes for plain, checksummed and encrypted zips. Each test builds
 * the plugin on a new temporary folder and records every emitted event as name plus data in
 * events. change feeds one status to the updater's observer. download writes the zip where the
 * updater looks, then reports it finished with its checksum and session key.
 */
package app;

import static org.junit.Assert.*;

import android.app.NotificationManager;
import app.launcher.DeferredAction;
import app.view.DispatchTask;
import ee.forgr.capacitor_updater.*;
import java.io.*;
import java.nio.file.Files;
import java.security.*;
import java.util.*;
import java.util.zip.*;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowBinder;
import platform.PreferencesHelper;
import tasks.TaskCompletion;
import work.*;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final List<String> events = new ArrayList<>();
    CapacitorUpdaterPlugin plugin;
    PluginUpdater up;

    @Before public void setUp() throws IOException {
        plugin = new CapacitorUpdaterPlugin(tmp.newFolder());
        plugin.listeners.add((e, d) -> events.add(e + d));
        up = plugin.updater;
    }

    @Test public void notificationDelegate() {
        var ctx = RuntimeEnvironment.getApplication();
        var nm = ctx.getSystemService(NotificationManager.class);
        var prefs = PreferencesHelper.getPreferences(ctx);
        TaskCompletion done = new TaskCompletion();
        int uid = ctx.getApplicationInfo().uid;
        ShadowBinder.setCallingUid(uid + 1);
        // When the calling uid is not the app's, the action completes its task but leaves the
        // preference unset.
        new DeferredAction(2, ctx, done, true).run();
        assertTrue(done.task.complete);
        assertFalse(prefs.contains("proxy_notification_initialized"));
        ShadowBinder.setCallingUid(uid);
        new DeferredAction(2, ctx, new TaskCompletion(), true).run();
        // From the app's own uid it records the preference and sets the notification delegate.
        assertTrue(prefs.getBoolean("proxy_notification_initialized", false));
        assertEquals("com.google.android.gms", nm.getNotificationDelegate());
        done = new TaskCompletion();
        // false clears the delegate and still completes the task.
        new DeferredAction(2, ctx, done, false).run();
        assertNull(nm.getNotificationDelegate());
        assertTrue(done.task.complete);
    }

    @Test public void updaterStep() {
        BundleInfo b = new BundleInfo("b1", "1.0", BundleStatus.PENDING, new Date(), "");
        up.saveBundleInfo(b, "b1");
        // false only marks b1 as next; true makes it the current bundle.
        new DeferredAction(1, plugin, "b1", false).run();
        assertEquals("b1", up.next);
        new DeferredAction(1, plugin, "b1", true).run();
        assertSame(b, up.getCurrentBundle());
    }

    void change(String id, int state, Map<String, Object> m) {
        // The same map serves as both the progress and the output data.
        new DispatchTask(id, up, 0).onChanged(List.of(new WorkStatus(state, new WorkData(m), new WorkData(m))));
    }

    byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry("index.html"));
            z.write("<p>v2</p>".getBytes());
        }
        return bytes.toByteArray();
    }

    String sha(byte[] b) throws Exception {
        // Lower-case hex of the SHA-256 digest, the checksum form the updater is given.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(b));
    }

    void download(String id, byte[] file, String checksum, String session) throws Exception {
        Files.write(new File(up.baseDir, id + ".zip").toPath(), file);
        // State 2 is the finished state in these tests; filendest names the file relative to
        // baseDir.
        change(id, 2, Map.of("filendest", id + ".zip", "version", "2.0", "checksum", checksum, "sessionkey", session));
    }

    void assertInstalled(String id) {
        assertEquals(BundleStatus.PENDING, up.bundles.get(id).status);
        // The zip's index.html is unpacked under versions/<id>.
        assertTrue(new File(up.baseDir, "versions/" + id + "/index.html").exists());
        assertTrue(events.toString().contains("updateAvailable{\"bundle\""));
    }

    @Test public void progressAndFailedState() {
        // State 1 reports progress; state 3 marks the bundle ERROR and emits downloadFailed with
        // the error.
        change("a", 1, Map.of("percent", 40));
        assertTrue(events.get(0).contains("\"percent\":40"));
        change("a", 3, Map.of("error", "low_mem_fail", "version", "2.0"));
        assertEquals(BundleStatus.ERROR, up.bundles.get("a").status);
        assertTrue(events.get(1).matches("downloadFailed.*\"error\":\"low_mem_fail\".*"));
    }

    @Test public void downloadChecksummedZip() throws Exception {
        byte[] z = zip();
        download("a", z, sha(z), "");
        assertInstalled("a");
        assertEquals("a", up.next);
        // With directUpdate set, the next good download becomes current at once and the flag is
        // cleared.
        up.directUpdate = true;
        download("b", z, sha(z), "");
        assertSame(up.bundles.get("b"), up.getCurrentBundle());
        assertFalse(up.directUpdate);
        // A checksum of other bytes puts the bundle in ERROR.
        download("c", z, sha("x".getBytes()), "");
        assertEquals(BundleStatus.ERROR, up.bundles.get("c").status);
        assertTrue(events.toString().contains("downloadFailed"));
    }

    @Test public void downloadEncryptedZip() throws Exception {
        var g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        var keys = g.generateKeyPair();
        var rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The checksum and the AES key are encrypted with the private key, so the updater undoes
        // this with the public key it holds.
        rsa.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        var b64 = Base64.getEncoder();
        up.publicKey = b64.encodeToString(keys.getPublic().getEncoded());
        // Once a public key is set, an unencrypted zip with no session key fails.
        download("a", zip(), "", "");
        assertTrue(events.toString().contains("downloadFailed"));
        byte[] key = new byte[16], iv = new byte[16], z = zip();
        new SecureRandom().nextBytes(key);
        var aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // The zip is AES-CBC encrypted. The checksum is the plain zip's hex SHA-256, RSA-encrypted
        // and base64. The session key is the base64 IV, a colon, and the base64 RSA-encrypted AES
        // key.
        download("b", aes.doFinal(z), b64.encodeToString(rsa.doFinal(sha(z).getBytes())),
                b64.encodeToString(iv) + ":" + b64.encodeToString(rsa.doFinal(key)));
        assertInstalled("b");
        assertEquals("b", up.next);
    }
}
