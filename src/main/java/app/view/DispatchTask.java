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

    public final int kind;
    public final Object target;
    public final Object payload;

    @Override
    public Object attach(FutureCompleter frames) {
        Executor executor = (Executor) target;
        LambdaBase consumeFrames = (LambdaBase) payload;

        AtomicBoolean shouldStop = new AtomicBoolean(false);
        FlagRunnable removeOnCompleteListener = new FlagRunnable(shouldStop, 1);
        ListenableTask cancellation = frames.cancellation;
        if (cancellation != null) cancellation.addListener(removeOnCompleteListener, DirectExecutor.INSTANCE);
        executor.execute(new exec.ExecutorTask(shouldStop, frames, consumeFrames));

        return Unit.INSTANCE;
    }

    @Override
    public Object apply(Object input) {
        EventStore backend = (EventStore) target;
        EventContext requestedPriority = (EventContext) payload;
        SQLiteDatabase db = (SQLiteDatabase) input;

        StoreConfig c = backend.config;
        List<PersistedEvent> list = backend.loadEvents(db, requestedPriority, c.loadBatchSize);
        for (Priority priority : Priority.values()) {
            if (priority == requestedPriority.priority) {
                continue;
            }
            int remainingHits = c.loadBatchSize - list.size();
            if (remainingHits <= 0) {
                break;
            }
            EventContextBuilder build = EventContext.builder();
            build.setBackendName(requestedPriority.backendName);
            if (priority == null) {
                throw new NullPointerException("Null priority");
            }
            build.priority = priority;
            build.extras = requestedPriority.extras;
            list.addAll(backend.loadEvents(db, build.build(), remainingHits));
        }

        Map<Long, Set<MetadataEntry>> hashMap = new HashMap();
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).id);
            if (i < list.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        Cursor query = db.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
        try {
            while (query.moveToNext()) {
                long eventId = query.getLong(0);
                Set set = hashMap.get(eventId);
                if (set == null) {
                    set = new HashSet();
                    hashMap.put(eventId, set);
                }
                set.add(new MetadataEntry(query.getString(1), query.getString(2)));
            }
            query.close();
        } catch (Throwable e10) {
            query.close();
            throw e10;
        }

        ListIterator<PersistedEvent> iterator = list.listIterator();
        while (iterator.hasNext()) {
            PersistedEvent next = iterator.next();
            long id = next.id;
            if (!hashMap.containsKey(id)) {
                continue;
            }

            RecordBuilder encode = next.record.toBuilder();
            for (MetadataEntry pair : hashMap.get(id)) {
                encode.addMetadata(pair.name, pair.value);
            }
            iterator.set(new PersistedEvent(id, next.context, encode.build()));
        }
        return list;
    }

    @Override
    public Object create(ComponentContainer container) {
        switch (kind) {
            case 10:
                String extraDevice;
                String sdkName = (String) payload;
                InfoProvider extraProvider = (InfoProvider) target;

                Context context = (Context) container.get(Context.class);
                switch (extraProvider.kind) {
                    case 10: {
                        ApplicationInfo appInfo = context.getApplicationInfo();
                        extraDevice = (appInfo != null) ? String.valueOf(appInfo.targetSdkVersion) : "";
                        break;
                    }
                    case 11: {
                        ApplicationInfo appInfo2 = context.getApplicationInfo();
                        extraDevice = (appInfo2 != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? String.valueOf(appInfo2.minSdkVersion) : "";
                        break;
                    }
                    case 12: {
                        extraDevice = "";
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            extraDevice = "tv";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            extraDevice = "watch";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            extraDevice = "auto";
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            extraDevice = "embedded";
                        }
                        break;
                    }
                    default: {
                        String installerPkg = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        extraDevice = (installerPkg != null) ? FirebaseCommonRegistrar.safeValue(installerPkg) : "";
                        break;
                    }
                }
                return new VersionEntry(sdkName, extraDevice);
            default:
                String key = (String) payload;
                ComponentDef provider = (ComponentDef) target;
                try {
                    Trace.beginSection(key);
                    return provider.factory.create(container);
                } finally {
                    Trace.endSection();
                }
        }
    }

    @Override
    public void onComplete(PendingTask task) {
        IntentHandler handler = (IntentHandler) target;
        Intent intent = (Intent) payload;
        handler.handle(intent);
    }

    @Override
    public Object execute() {
        switch (kind) {
            case 7: {
                EventScheduler holder = (EventScheduler) target;
                Iterable eventIds = (Iterable) payload;

                EventStore eventStore = holder.guard;
                eventStore.getClass();
                if (eventIds.iterator().hasNext()) {
                    eventStore.getDatabase().compileStatement("DELETE FROM events WHERE _id in " + EventStore.toInList(eventIds)).execute();
                }
                return null;
            }
            default:
                EventScheduler holder = (EventScheduler) target;
                HashMap<String, Integer> droppedEvents = (HashMap<String, Integer>) payload;

                Iterator<Map.Entry<String, Integer>> it = droppedEvents.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Integer> next = it.next();
                    holder.eventStore.recordDropped(next.getValue(), DropReason.INVALID_PAYLOD, next.getKey());
                }
                return null;
        }
    }

    @Override
    public Object then(PendingTask task) {
        RequestRegistry holder = (RequestRegistry) target;
        String event = (String) payload;

        synchronized (holder) {
            holder.pending.remove(event);
            return task;
        }
    }

    @Override
    public void onFile(File localDownloadPatch) {
        FileDownload downloadManager = (FileDownload) target;
        DownloadListener downloadListener = (DownloadListener) payload;

        NullChecks.checkNotNull("$slave", downloadManager);
        NullChecks.checkNotNull("file", localDownloadPatch);
        downloadManager.listener = downloadListener;
        downloadManager.file = localDownloadPatch;
        Runnable runnable = downloadManager.onReady;
        if (runnable != null) {
            runnable.run();
        }
    }

    public void scheduleInit() {
        FetchedSettings fetchedSettings = (FetchedSettings) target;
        String str = (String) payload;

        if (!SafeGuard.isBlocked(BackgroundStarter.class)) {
            try {
                boolean featureEnabled = false;
                boolean settingsEnabled = fetchedSettings != null && fetchedSettings.enabled;

                if (!SafeGuard.isBlocked(FeatureManager.class)) {
                    try {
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
                            BackgroundStarter.started = true;
                            Sdk.getExecutor().execute(new InfoTask(str, 1));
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
        WorkData inputData = status.progress;
        WorkData outputData = status.output;
        int state = status.state;
        switch (WorkStateCases.caseOf(state)) {
            case 1: // progress update
                Object percentValue = inputData.values.get("percent");
                int percent = percentValue instanceof Integer ? (int) percentValue : 0;
                updater.notifyDownload(downloadId, percent);
                break;
            case 2: // download finished
                logger.info("Download succeeded: ".concat(StateNames.nameOf(state)));
                String filePath = outputData.getString("filendest");
                String downloadedVersion = outputData.getString("version");
                String sessionKey = outputData.getString("sessionkey");
                String expectedChecksum = outputData.getString("checksum");
                Boolean skipChecksumCheck = outputData.values.get("is_manifest") instanceof Boolean ? (Boolean) outputData.values.get("is_manifest") : false;

                Boolean successFinish = true;
                String actualChecksum = "";
                File downloadedFile = null;
                try {
                    updater.notifyDownload(downloadId, 71);
                    downloadedFile = new File(updater.baseDir, filePath);
                    if (!skipChecksumCheck) {
                        String checksum = "";
                        if (expectedChecksum != null) {
                            checksum = expectedChecksum;
                        }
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

                    HashMap hashMap2 = new HashMap();
                    hashMap2.put("version", updater.getCurrentBundle().getVersion());
                    CapacitorUpdaterPlugin plugin = ((PluginUpdater) updater).plugin;
                    plugin.notifyListeners("downloadFailed", CapacitorUpdaterPlugin.toJson(plugin, hashMap2));
                    updater.sendStats("download_fail");
                    successFinish = false;
                }

                if (successFinish) {
                    try {
                        if (skipChecksumCheck) {
                            updater.notifyDownload(downloadId, 91);
                            updater.moveInto(downloadedFile, "versions/" + downloadId);
                            downloadedFile.delete();
                        } else {
                            File zipFile = updater.unzip(downloadedFile, downloadId, CapacitorUpdater.randomString());
                            updater.notifyDownload(downloadId, 91);
                            updater.moveInto(zipFile, "versions/" + downloadId);
                        }
                        updater.notifyDownload(downloadId, 100);
                        updater.saveBundleInfo(null, downloadId);
                        BundleInfo next = new BundleInfo(downloadId, downloadedVersion, BundleStatus.PENDING, new Date(System.currentTimeMillis()), actualChecksum);
                        updater.saveBundleInfo(next, downloadId);
                        HashMap hashMap = new HashMap();
                        hashMap.put("bundle", next.toJSON());
                        logger.info("updateAvailable: " + hashMap);
                        CapacitorUpdaterPlugin plugin = ((PluginUpdater) updater).plugin;
                        plugin.notifyListeners("updateAvailable", CapacitorUpdaterPlugin.toJson(plugin, hashMap));

                        logger.info("setNext: " + successFinish);
                        logger.info("directUpdate: " + updater.directUpdate);
                        if (updater.directUpdate) {
                            CapacitorUpdaterPlugin.setCurrentBundle(((PluginUpdater) updater).plugin, next);
                            updater.directUpdate = false;
                        } else {
                            updater.setNextBundle(next.getId());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        HashMap hashMap2 = new HashMap();
                        hashMap2.put("version", updater.getCurrentBundle().getVersion());
                        CapacitorUpdaterPlugin plugin = ((PluginUpdater) updater).plugin;
                        plugin.notifyListeners("downloadFailed", CapacitorUpdaterPlugin.toJson(plugin, hashMap2));
                        updater.sendStats("download_fail");
                        successFinish = false;
                    }
                }

                if (!successFinish) {
                    logger.error("Finish download failed: " + downloadedVersion);
                    updater.saveBundleInfo(new BundleInfo(downloadId, downloadedVersion, BundleStatus.ERROR, new Date(System.currentTimeMillis()), ""), downloadId);
                    HashMap hashMap2 = new HashMap();
                    hashMap2.put("version", updater.getCurrentBundle().getVersion());
                    hashMap2.put("error", "finish_download_fail");
                    updater.sendStats("finish_download_fail", downloadedVersion);
                    CapacitorUpdaterPlugin plugin = ((PluginUpdater) updater).plugin;
                    plugin.notifyListeners("downloadFailed", CapacitorUpdaterPlugin.toJson(plugin, hashMap2));
                }
                break;
            case 3: // download failed
                String errorCode = outputData.getString("error");
                logger.error(Texts.builderOf("Download failed: ", errorCode, " ").append(StateNames.nameOf(state)).toString());
                String failedVersion = outputData.getString("version");

                BundleInfo errorBundle = new BundleInfo(downloadId, failedVersion, BundleStatus.ERROR, new Date(System.currentTimeMillis()), "");
                updater.saveBundleInfo(errorBundle, downloadId);
                HashMap hashMap = new HashMap();
                hashMap.put("version", updater.getCurrentBundle().getVersion());
                if ("low_mem_fail".equals(errorCode)) {
                    updater.sendStats("low_mem_fail", failedVersion);
                }
                hashMap.put("error", errorCode != null ? errorCode : "download_fail");
                updater.sendStats("download_fail", failedVersion);
                CapacitorUpdaterPlugin plugin = ((PluginUpdater) updater).plugin;
                plugin.notifyListeners("downloadFailed", CapacitorUpdaterPlugin.toJson(plugin, hashMap));
                break;
        }
    }

    public DispatchTask (String str, Object bVar, int kind) {
        this.kind = kind;
        this.payload = str;
        this.target = bVar;
    }

    public DispatchTask (Object target, int i3, Object consumer) {
        this.kind = i3;
        this.target = target;
        this.payload = consumer;
    }

    public DispatchTask(Executor executor, Action consumeFrames) {
        this.kind = 4;
        this.target = executor;
        this.payload = (LambdaBase) consumeFrames;
    }
}
