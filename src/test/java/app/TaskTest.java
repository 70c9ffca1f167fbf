/*
 * Checks DispatchTask forms that pass an intent to a handler, settle a pending request, fill in a
 * file download, schedule an SDK background start, and run an action into a future. reset clears
 * the static state that the start tests share: SafeGuard's blocked set, the started flag and the
 * SDK's started list. It also turns the background property on, so each test begins unblocked.
 */
package app;

import static org.junit.Assert.*;

import android.content.Intent;
import app.view.BackgroundStarter;
import app.view.DispatchTask;
import checks.LambdaBase;
import core.FeatureManager;
import core.Sdk;
import download.DownloadListener;
import download.FileDownload;
import futures.FutureCompleter;
import futures.ListenableTask;
import intents.IntentHandler;
import intents.RequestRegistry;
import java.io.File;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import results.Unit;
import safety.SafeGuard;
import settings.FetchedSettings;
import tasks.PendingTask;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    @Before
    public void reset() {
        SafeGuard.blocked.clear();
        BackgroundStarter.started = false;
        Sdk.INSTANCE.started.clear();
        System.setProperty("app.background", "1");
    }

    @Test
    public void intentRequestAndFileJobs() {
        List<Intent> handled = new ArrayList<>();
        Intent intent = new Intent("done");
        new DispatchTask((IntentHandler) handled::add, 0, intent).onComplete(new PendingTask());
        assertEquals(List.of(intent), handled);

        RequestRegistry registry = new RequestRegistry();
        PendingTask task = new PendingTask();
        registry.pending.put("k", task);
        // then returns the given task and removes its key from the registry.
        assertSame(task, new DispatchTask("k", registry, 0).then(task));
        assertTrue(registry.pending.isEmpty());

        boolean[] ready = {false};
        FileDownload download = new FileDownload(() -> ready[0] = true);
        DownloadListener listener = new DownloadListener() { };
        File file = new File("p.zip");
        // onFile stores the listener and the file on the download and runs its ready callback.
        new DispatchTask(download, 0, listener).onFile(file);
        assertSame(listener, download.listener);
        assertSame(file, download.file);
        assertTrue(ready[0]);
    }

    static void init(boolean settingsOn) {
        new DispatchTask("app1", new FetchedSettings(settingsOn), 0).scheduleInit();
    }

    static List<String> started() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        // Queues a countdown behind everything already on the SDK executor and waits for it, so
        // the list read afterwards includes the work of earlier init calls, provided the executor
        // runs its tasks in order.
        Sdk.getExecutor().execute(drained::countDown);
        drained.await();
        return Sdk.INSTANCE.started;
    }

    @Test
    public void backgroundStartRunsOnceOnSdkExecutor() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // Holds the SDK executor so that the first init cannot run yet.
        Sdk.getExecutor().execute(() -> { try { gate.await(); } catch (InterruptedException e) { } });
        init(true);
        assertTrue(Sdk.INSTANCE.started.isEmpty());
        gate.countDown();
        init(true);
        // Two init calls give one start.
        assertEquals(List.of("app1"), started());
    }

    @Test
    public void backgroundStartNeedsSettingsAndFeatureAndBlocksFailures() throws Exception {
        // With settings off, and then with the property at "0", nothing starts.
        init(false);
        System.setProperty("app.background", "0");
        init(true);
        System.setProperty("app.background", "on");
        // With "on" the start fails, so SafeGuard blocks FeatureManager and logs it.
        init(true);
        assertTrue(SafeGuard.isBlocked(FeatureManager.class));
        assertFalse(ShadowLog.getLogsForTag("SafeGuard").isEmpty());
        System.setProperty("app.background", "1");
        init(true);
        // Once blocked, FeatureManager stays blocked even with the property back at "1", so no
        // start happens.
        assertTrue(started().isEmpty());
    }

    static LambdaBase action(Object value) {
        return new LambdaBase() {
            public Object call() throws Exception {
                // An Exception value is thrown from call and any other value is returned, so one
                // helper builds both outcomes.
                if (value instanceof Exception) throw (Exception) value;
                return value;
            }
        };
    }

    @Test
    public void attachRunsActionOnExecutorUnlessCancelled() {
        List<Runnable> queued = new ArrayList<>();
        Executor executor = queued::add;
        ListenableTask cancel = new ListenableTask();
        FutureCompleter ok = new FutureCompleter(cancel), stopped = new FutureCompleter(cancel);
        FutureCompleter failed = new FutureCompleter(null);
        Exception boom = new Exception("boom");
        // attach only queues the action and returns Unit.INSTANCE; the future stays open until the
        // queued runnable runs.
        assertSame(Unit.INSTANCE, new DispatchTask(executor, action("v")).attach(ok));
        assertFalse(ok.done);
        queued.remove(0).run();
        assertEquals("v", ok.value);
        new DispatchTask(executor, action("w")).attach(stopped);
        // ok and stopped share this cancel task, so cancelling it before the queued run leaves
        // stopped unfinished.
        cancel.cancel();
        new DispatchTask(executor, action(boom)).attach(failed);
        queued.forEach(Runnable::run);
        assertFalse(stopped.done);
        // failed has no cancel task, and the thrown exception becomes its failure.
        assertSame(boom, failed.failure);
    }
}
