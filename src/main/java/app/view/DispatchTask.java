/*
 * Carries out many unrelated callbacks through one class: each instance holds a kind code, a
 * target and a payload, and each interface method casts target and payload to the types that
 * callback needs. The caller must therefore build the instance with objects matching the callback
 * it will be handed to, or the cast throws ClassCastException. The callbacks include running an
 * action on an executor with cancellation, loading stored events with their metadata from SQLite,
 * building components and version entries, deleting or counting dropped events, handling
 * downloaded files, starting a background info task once, and reacting to update-download work
 * states.
 */
package app.view;

import builders.RecordBuilder;

import components.ComponentDef;
import components.ComponentFactory;

import container.ComponentContainer;

import contexts.EventContextBuilder;

import core.FeatureManager;
import core.Sdk;

import download.DownloadListener;
import download.FileDownload;

import events.EventContext;

import files.FileCallback;

import functions.Action;

import futures.FutureCompleter;
import futures.FutureResolver;
import futures.ListenableTask;

import guard.CriticalSection;

import info.InfoProvider;
import info.InfoTask;

import intents.IntentHandler;
import intents.RequestRegistry;

import priorities.Priority;

import reasons.DropReason;

import results.Unit;

import safety.SafeGuard;

import scheduling.EventScheduler;

import settings.FetchedSettings;

import states.StateNames;

import store.DbFunction;
import store.EventStore;
import store.MetadataEntry;
import store.PersistedEvent;
import store.StoreConfig;

import tasks.CompletionListener;
import tasks.PendingTask;
import tasks.TaskContinuation;

import text.Texts;

import checks.LambdaBase;
import checks.NullChecks;

import versions.VersionEntry;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Trace;

import androidx.fragment.app.WorkStateCases;
import androidx.lifecycle.Observer;

import com.google.firebase.FirebaseCommonRegistrar;

import ee.forgr.capacitor_updater.BundleCrypto;
import ee.forgr.capacitor_updater.BundleInfo;
import ee.forgr.capacitor_updater.BundleStatus;
import ee.forgr.capacitor_updater.CapacitorUpdater;
import ee.forgr.capacitor_updater.CapacitorUpdaterPlugin;
import ee.forgr.capacitor_updater.Logger;
import ee.forgr.capacitor_updater.PluginUpdater;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import work.DirectExecutor;
import work.FlagRunnable;
import work.WorkData;
import work.WorkStatus;

public final class DispatchTask implements
        FileCallback,
        Observer,
        FutureResolver,
        CompletionListener,
        TaskContinuation,
        CriticalSection,
        DbFunction,
        ComponentFactory
        {

    /**
     * Only create and execute switch on this code; the Executor constructor fixes it at 4, and
     * every other method ignores it.
     */
    public final int kind;
    /**
     * Each method casts this to its own expected type, so one instance is only valid for the
     * callback it was built for.
     */
    public final Object target;
    public final Object payload;

    /**
     * The same AtomicBoolean goes to the cancellation listener and to the ExecutorTask, so the two
     * share one stop flag; the task's result reaches the caller through the completer, and the
     * return value is always Unit.INSTANCE.
     */
    @Override
    public Object attach(FutureCompleter completer) {
        Executor executor = (Executor) target;
        LambdaBase action = (LambdaBase) payload;

        AtomicBoolean shouldStop = new AtomicBoolean(false);
        FlagRunnable stopOnCancel = new FlagRunnable(shouldStop, 1);
        ListenableTask cancellation = completer.cancellation;
        // Registered with the direct executor so it runs on the cancelling thread; when the
        // completer has no cancellation future, nothing is registered and the flag is never set
        // from here.
        if (cancellation != null) cancellation.addListener(stopOnCancel, DirectExecutor.INSTANCE);
        executor.execute(new exec.ExecutorTask(shouldStop, completer, action));

        return Unit.INSTANCE;
    }

    /**
     * Fills one batch of at most loadBatchSize events: first from the requested priority, then
     * from the other priorities in Priority.values() order, then attaches each event's metadata
     * from a single query. For example, with a batch size of 50 and 30 events found for the
     * requested priority, the next priority may add up to 20, and the loop stops once the list is
     * full.
     */
    @Override
    public Object apply(Object input) {
        EventStore backend = (EventStore) target;
        EventContext requestedContext = (EventContext) payload;
        SQLiteDatabase db = (SQLiteDatabase) input;

        StoreConfig config = backend.config;
        List<PersistedEvent> list = backend.loadEvents(db, requestedContext, config.loadBatchSize);
        for (Priority priority : Priority.values()) {
            if (priority == requestedContext.priority) {
                continue;
            }
            // Recomputed each pass from the list's current size; the list returned by loadEvents
            // must accept addAll for this top-up to work.
            int remainingHits = config.loadBatchSize - list.size();
            if (remainingHits <= 0) {
                break;
            }
            EventContextBuilder contextBuilder = EventContext.builder();
            contextBuilder.setBackendName(requestedContext.backendName);
            if (priority == null) {
                throw new NullPointerException("Null priority");
            }
            contextBuilder.priority = priority;
            // Backend name and extras are copied from the request, so the extra loads differ from
            // it only in priority.
            contextBuilder.extras = requestedContext.extras;
            list.addAll(backend.loadEvents(db, contextBuilder.build(), remainingHits));
        }

        Map<Long, Set<MetadataEntry>> metadataById = new HashMap();
        // Builds the selection clause with commas only between ids; for ids 4 and 9 it becomes
        // "event_id IN (4,9)".
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).id);
            if (i < list.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        // The column order event_id, name, value is what the getLong(0), getString(1) and
        // getString(2) calls below rely on.
        Cursor query = db.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
        try {
            while (query.moveToNext()) {
                long eventId = query.getLong(0);
                // Groups metadata by event id, creating each id's set the first time that id
                // appears in the cursor.
                Set set = metadataById.get(eventId);
                if (set == null) {
                    set = new HashSet();
                    metadataById.put(eventId, set);
                }
                set.add(new MetadataEntry(query.getString(1), query.getString(2)));
            }
            // The cursor is closed on the normal path and again in the catch before the failure is
            // rethrown, so it is released either way.
            query.close();
        } catch (Throwable failure) {
            query.close();
            throw failure;
        }

        // ListIterator.set replaces events in place, keeping the load order; events with no
        // metadata rows are left unchanged.
        ListIterator<PersistedEvent> iterator = list.listIterator();
        while (iterator.hasNext()) {
            PersistedEvent next = iterator.next();
            long id = next.id;
            if (!metadataById.containsKey(id)) {
                continue;
            }

            RecordBuilder recordBuilder = next.record.toBuilder();
            for (MetadataEntry pair : metadataById.get(id)) {
                recordBuilder.addMetadata(pair.name, pair.value);
            }
            // The rebuilt event keeps the same id and context; only its record gains the metadata
            // pairs.
            iterator.set(new PersistedEvent(id, next.context, recordBuilder.build()));
        }
        return list;
    }

    /**
     * Kind 10 returns a VersionEntry pairing the payload name with a value chosen by the
     * provider's own kind; any other kind runs the component definition's factory inside a trace
     * section named by the payload key.
     */
    @Override
    public Object create(ComponentContainer container) {
        switch (kind) {
            case 10:
                String value;
                String sdkName = (String) payload;
                InfoProvider infoProvider = (InfoProvider) target;

                Context context = (Context) container.get(Context.class);
                // Provider kind 10 reads targetSdkVersion, 11 reads minSdkVersion, 12 reads the
                // device type, and any other kind reads the installer package name.
                switch (infoProvider.kind) {
                    case 10: {
                        ApplicationInfo appInfo = context.getApplicationInfo();
                        // A missing ApplicationInfo yields an empty string rather than a null
                        // value.
                        value = (appInfo != null) ? String.valueOf(appInfo.targetSdkVersion) : "";
                        break;
                    }
                    case 11: {
                        ApplicationInfo appInfo2 = context.getApplicationInfo();
                        // minSdkVersion is only read from API level 24 (N) upward; older devices
                        // get an empty string.
                        value = (appInfo2 != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? String.valueOf(appInfo2.minSdkVersion) : "";
                        break;
                    }
                    case 12: {
                        value = "";
                        // Features are checked in order tv, watch, auto, embedded and the first
                        // match wins; embedded is only checked from API 26 (O), and a device
                        // matching none gets an empty string.
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            value = "tv";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            value = "watch";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            value = "auto";
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            value = "embedded";
                        }
                        break;
                    }
                    default: {
                        String installerPkg = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        // getInstallerPackageName returns null when no installer is recorded,
                        // which yields an empty string here.
                        value = (installerPkg != null) ? FirebaseCommonRegistrar.safeValue(installerPkg) : "";
                        break;
                    }
                }
                return new VersionEntry(sdkName, value);
            default:
                String key = (String) payload;
                ComponentDef provider = (ComponentDef) target;
                try {
                    // The section is opened inside the try, so the finally block always closes it,
                    // even when the factory throws.
                    Trace.beginSection(key);
                    return provider.factory.create(container);
                } finally {
                    Trace.endSection();
                }
        }
    }

    /**
     * The finished task is ignored; completion only triggers handling of the payload intent.
     */
    @Override
    public void onComplete(PendingTask task) {
        IntentHandler handler = (IntentHandler) target;
        Intent intent = (Intent) payload;
        handler.handle(intent);
    }

    /**
     * Kind 7 deletes the events whose ids are in the payload; any other kind records each entry of
     * the payload map as dropped.
     */
    @Override
    public Object execute() {
        switch (kind) {
            case 7: {
                EventScheduler scheduler = (EventScheduler) target;
                Iterable eventIds = (Iterable) payload;

                EventStore eventStore = scheduler.guard;
                // Calling getClass() dereferences the store, so a null guard fails here with
                // NullPointerException before any SQL is built.
                eventStore.getClass();
                // An empty id collection skips the DELETE entirely, so no statement with an empty
                // list is compiled.
                if (eventIds.iterator().hasNext()) {
                    eventStore.getDatabase().compileStatement("DELETE FROM events WHERE _id in " + EventStore.toInList(eventIds)).execute();
                }
                return null;
            }
            default:
                EventScheduler scheduler = (EventScheduler) target;
                HashMap<String, Integer> droppedEvents = (HashMap<String, Integer>) payload;

                Iterator<Map.Entry<String, Integer>> it = droppedEvents.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Integer> next = it.next();
                    // Each entry's Integer value and String key are passed to recordDropped with
                    // the INVALID_PAYLOD reason.
                    scheduler.eventStore.recordDropped(next.getValue(), DropReason.INVALID_PAYLOD, next.getKey());
                }
                return null;
        }
    }

    /**
     * Removes the payload key from the registry's pending entries while holding the registry's
     * monitor, then returns the task itself so the next step in the chain sees it unchanged; other
     * code touching pending has to lock the same registry object.
     */
    @Override
    public Object then(PendingTask task) {
        RequestRegistry registry = (RequestRegistry) target;
        String key = (String) payload;

        synchronized (registry) {
            registry.pending.remove(key);
            return task;
        }
    }

    /**
     * Both fields are set before onReady runs, so the ready callback already sees the listener and
     * the file; a null onReady just leaves them stored.
     */
    @Override
    public void onFile(File file) {
        FileDownload download = (FileDownload) target;
        DownloadListener downloadListener = (DownloadListener) payload;

        NullChecks.checkNotNull("$slave", download);
        NullChecks.checkNotNull("file", file);
        download.listener = downloadListener;
        download.file = file;
        Runnable runnable = download.onReady;
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Starts an InfoTask with the payload id on the SDK executor, but only when the fetched
     * settings and the feature status are both enabled, and only the first time. Every failure is
     * passed to SafeGuard.report instead of being thrown, and nothing runs while SafeGuard blocks
     * BackgroundStarter.
     */
    public void scheduleInit() {
        FetchedSettings fetchedSettings = (FetchedSettings) target;
        String id = (String) payload;

        if (!SafeGuard.isBlocked(BackgroundStarter.class)) {
            try {
                boolean featureEnabled = false;
                // Null settings count as disabled.
                boolean settingsEnabled = fetchedSettings != null && fetchedSettings.enabled;

                if (!SafeGuard.isBlocked(FeatureManager.class)) {
                    try {
                        // If refresh or the status check throws, featureEnabled stays false, so no
                        // task starts.
                        FeatureManager.INSTANCE.refresh();
                        featureEnabled = FeatureManager.status.isEnabled();
                    } catch (Throwable failure) {
                        SafeGuard.report(failure, FeatureManager.class);
                    }
                }
                if (settingsEnabled && featureEnabled) {
                    BackgroundStarter starter = BackgroundStarter.INSTANCE;
                    if (!SafeGuard.isBlocked(starter)) {
                        try {
                            if (BackgroundStarter.started) {
                                return;
                            }
                            // The flag is set before the task is submitted, so later calls return
                            // early even if execute throws.
                            BackgroundStarter.started = true;
                            Sdk.getExecutor().execute(new InfoTask(id, 1));
                        } catch (Throwable startFailure) {
                            SafeGuard.report(startFailure, starter);
                        }
                    }
                }
            } catch (Throwable outerFailure) {
                SafeGuard.report(outerFailure, BackgroundStarter.class);
            }
        }
    }

    /**
     * Only the first work status in the observed list is used; a null or empty list is ignored.
     * WorkStateCases maps the state to 1 for progress, 2 for a finished download and 3 for a
     * failed one, and any other case does nothing.
     */
    @Override
    public void onChanged(Object response) {
        CapacitorUpdater updater = (CapacitorUpdater) target;
        String downloadId = (String) payload;
        List<WorkStatus> list = (List) response;
        Logger logger = updater.logger;

        if (list == null || list.isEmpty()) {
            return;
        }
        WorkStatus status = list.get(0);
        WorkData progressData = status.progress;
        WorkData outputData = status.output;
        int state = status.state;
        switch (WorkStateCases.caseOf(state)) {
            case 1: // progress update
                Object percentValue = progressData.values.get("percent");
                // A missing or non-Integer percent value is reported as 0.
                int percent = percentValue instanceof Integer ? (int) percentValue : 0;
                updater.notifyDownload(downloadId, percent);
                break;
            case 2: // download finished
                logger.info("Download succeeded: ".concat(StateNames.nameOf(state)));
                String filePath = outputData.getString("filendest");
                String downloadedVersion = outputData.getString("version");
                String sessionKey = outputData.getString("sessionkey");
                String expectedChecksum = outputData.getString("checksum");
                // A missing or non-Boolean is_manifest value counts as false, meaning the checksum
                // is verified and the file is later unzipped.
                Boolean skipChecksumCheck = outputData.values.get("is_manifest") instanceof Boolean ? (Boolean) outputData.values.get("is_manifest") : false;

                Boolean successFinish = true;
                String actualChecksum = "";
                File downloadedFile = null;
                try {
                    // The values 71, 91 and 100 passed to notifyDownload below are the fixed
                    // progress steps reported while the download is finished.
                    updater.notifyDownload(downloadId, 71);
                    downloadedFile = new File(updater.baseDir, filePath);
                    if (!skipChecksumCheck) {
                        String checksum = "";
                        if (expectedChecksum != null) {
                            checksum = expectedChecksum;
                        }
                        // With a public key set, a checksum is mandatory. With a session key, the
                        // file is decrypted with the public key and session key, the expected
                        // checksum is decrypted, and only then is the checksum computed; otherwise
                        // the file's checksum is computed directly.
                        if (!updater.publicKey.isEmpty() && checksum.isEmpty()) {
                            logger.error("Public key present but no checksum provided");
                            updater.sendStats("checksum_required");
                            throw new IOException("Checksum required when public key is present: " + downloadId);
                        } else if (!sessionKey.isEmpty()) {
                            BundleCrypto.decryptFile(downloadedFile, updater.publicKey, sessionKey);
                            checksum = BundleCrypto.decryptChecksum(expectedChecksum, updater.publicKey);
                            actualChecksum = BundleCrypto.calcChecksum(downloadedFile);
                        } else {
                            actualChecksum = BundleCrypto.calcChecksum(downloadedFile);
                        }
                        // The comparison runs only when a checksum is expected or a public key is
                        // set; with neither, any file is accepted. For example, with no public key
                        // and an empty expected checksum, the file passes without a check.
                        if ((!checksum.isEmpty() || !updater.publicKey.isEmpty()) && !checksum.equals(actualChecksum)) {
                            logger.error("Error checksum '" + checksum + "' '" + actualChecksum + "' '");
                            updater.sendStats("checksum_fail");
                            throw new IOException("Checksum failed: " + downloadId);
                        }
                    }
                } catch (Exception e) {
                    if (!updater.delete(downloadId)) {
                        logger.info("Double error, cannot cleanup: " + downloadedVersion);
                    }

                    HashMap data = new HashMap();
                    data.put("version", updater.getCurrentBundle().getVersion());
                    CapacitorUpdaterPlugin plugin = ((PluginUpdater) updater).plugin;
                    plugin.notifyListeners("downloadFailed", CapacitorUpdaterPlugin.toJson(plugin, data));
                    updater.sendStats("download_fail");
                    successFinish = false;
                }

                if (successFinish) {
                    try {
                        // Manifest downloads are moved as a single file and the source is then
                        // deleted; other downloads are unzipped into a randomly named directory,
                        // which is moved under versions/ with the download id.
                        if (skipChecksumCheck) {
                            updater.notifyDownload(downloadId, 91);
                            updater.moveInto(downloadedFile, "versions/" + downloadId);
                            downloadedFile.delete();
                        } else {
                            File bundleDir = updater.unzip(downloadedFile, downloadId, CapacitorUpdater.randomString());
                            updater.notifyDownload(downloadId, 91);
                            updater.moveInto(bundleDir, "versions/" + downloadId);
                        }
                        updater.notifyDownload(downloadId, 100);
                        updater.saveBundleInfo(null, downloadId);
                        BundleInfo next = new BundleInfo(downloadId, downloadedVersion, BundleStatus.PENDING, new Date(System.currentTimeMillis()), actualChecksum);
                        updater.saveBundleInfo(next, downloadId);
                        HashMap data = new HashMap();
                        data.put("bundle", next.toJSON());
                        logger.info("updateAvailable: " + data);
                        CapacitorUpdaterPlugin plugin = ((PluginUpdater) updater).plugin;
                        plugin.notifyListeners("updateAvailable", CapacitorUpdaterPlugin.toJson(plugin, data));

                        logger.info("setNext: " + successFinish);
                        logger.info("directUpdate: " + updater.directUpdate);
                        // A direct update switches the current bundle at once and clears the flag,
                        // so it applies to one download only; otherwise the bundle is queued as
                        // the next bundle.
                        if (updater.directUpdate) {
                            CapacitorUpdaterPlugin.setCurrentBundle(((PluginUpdater) updater).plugin, next);
                            updater.directUpdate = false;
                        } else {
                            updater.setNextBundle(next.getId());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        HashMap data = new HashMap();
                        data.put("version", updater.getCurrentBundle().getVersion());
                        CapacitorUpdaterPlugin plugin = ((PluginUpdater) updater).plugin;
                        plugin.notifyListeners("downloadFailed", CapacitorUpdaterPlugin.toJson(plugin, data));
                        updater.sendStats("download_fail");
                        successFinish = false;
                    }
                }

                // Records the bundle as ERROR with an empty checksum. After a verification
                // failure, listeners therefore receive downloadFailed twice, and only this second
                // event carries the finish_download_fail error.
                if (!successFinish) {
                    logger.error("Finish download failed: " + downloadedVersion);
                    updater.saveBundleInfo(new BundleInfo(downloadId, downloadedVersion, BundleStatus.ERROR, new Date(System.currentTimeMillis()), ""), downloadId);
                    HashMap data = new HashMap();
                    data.put("version", updater.getCurrentBundle().getVersion());
                    data.put("error", "finish_download_fail");
                    updater.sendStats("finish_download_fail", downloadedVersion);
                    CapacitorUpdaterPlugin plugin = ((PluginUpdater) updater).plugin;
                    plugin.notifyListeners("downloadFailed", CapacitorUpdaterPlugin.toJson(plugin, data));
                }
                break;
            // The reported error falls back to "download_fail" when the work output has none;
            // "low_mem_fail" sends its own stat before the general download_fail stat.
            case 3: // download failed
                String errorCode = outputData.getString("error");
                logger.error(Texts.builderOf("Download failed: ", errorCode, " ").append(StateNames.nameOf(state)).toString());
                String failedVersion = outputData.getString("version");

                BundleInfo errorBundle = new BundleInfo(downloadId, failedVersion, BundleStatus.ERROR, new Date(System.currentTimeMillis()), "");
                updater.saveBundleInfo(errorBundle, downloadId);
                HashMap data = new HashMap();
                data.put("version", updater.getCurrentBundle().getVersion());
                if ("low_mem_fail".equals(errorCode)) {
                    updater.sendStats("low_mem_fail", failedVersion);
                }
                data.put("error", errorCode != null ? errorCode : "download_fail");
                updater.sendStats("download_fail", failedVersion);
                CapacitorUpdaterPlugin plugin = ((PluginUpdater) updater).plugin;
                plugin.notifyListeners("downloadFailed", CapacitorUpdaterPlugin.toJson(plugin, data));
                break;
        }
    }

    /**
     * The payload comes first in this constructor's argument order and must be a String.
     */
    public DispatchTask(String payload, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * The general form: any target and payload, with the kind choosing a branch in create or
     * execute.
     */
    public DispatchTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The kind is fixed at 4 for the attach path, and the action must be a LambdaBase, or the cast
     * throws.
     */
    public DispatchTask(Executor executor, Action action) {
        this.kind = 4;
        this.target = executor;
        this.payload = (LambdaBase) action;
    }
}
