/*
 * Keeps the audio cache map for the cache file named in currentFilename and coordinates
 * FileDownloader, AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater through local
 * broadcasts. Requests arrive as onStartCommand actions or as AudioCacheController calls on the
 * bound service. Four receivers take the components' results, update the map, re-broadcast
 * AudioCache events and keep the shared counters activeDownloads, pendingUrls, pendingSaveName and
 * pendingLoadName. When the last counted download ends, the service saves any pending changes and
 * leaves the foreground. Maps are also kept per file name in a static map, so a map that stops
 * being current can still be found and saved.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service
        implements AudioCacheController{
    /**
     * Number of downloads started through showForegroundNotification that have not yet reported an
     * end. Each end handler clamps it at zero, and reaching zero triggers saveCurrentCache and
     * stopForeground.
     */
    private int activeDownloads;
    /**
     * Cache file whose map is held in cache; empty until selectCache or switchCache sets it.
     * Downloads are tagged with this name so that results can be matched against it after a
     * switch.
     */
    private String currentFilename = "";
    /**
     * Wall-clock time of the latest item status change, load or merge. hasPendingChanges compares
     * it with lastSaveTime.
     */
    private long lastChangeTime;
    /**
     * Set from pendingSaveTime when a SAVED result for the running save arrives. CANCELLED and
     * ERROR results leave it unchanged, so those changes still count as unsaved.
     */
    private long lastSaveTime;
    /**
     * File name of the save in flight; empty when none. While it is set, startSaver refuses a
     * second save of the same name, and saver results for other names are ignored.
     */
    private String pendingSaveName;
    /**
     * When the running save started. A SAVED result counts as saved only the changes made before it.
     */
    private long pendingSaveTime;
    /**
     * File name of the plain load in flight; empty when none. startLoader skips a request for this
     * name, and loader results are matched against it.
     */
    private String pendingLoadName;
    /**
     * A file waiting to be loaded. Each saver result for the running save starts the load and
     * clears this field, whether the save succeeded, was cancelled or failed.
     */
    private String queuedFilename = "";
    /**
     * Built lazily and reused, so each progress update edits the same builder before posting under
     * one notification id.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Static, so it is shared by every instance of the service and keyed by cache file name.
     * registerCache creates it, and it stays null until the first registration.
     */
    private static Map<String,AudioCacheMap> cacheMap;
    /**
     * Set in onCreate. Every receiver registration and every outgoing AudioCache broadcast goes
     * through this in-process LocalBroadcastManager.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * URLs whose downloads this service started or saw begin. It is null rather than empty when
     * there are none, and each end handler sets it back to null after removing the last URL.
     * Because it is a set, a URL added both by download and by the DOWNLOADING result is held
     * once.
     */
    private Set<String> pendingUrls;

    /**
     * Tracks FileDownloader results. A URL counts only when its download was started for the
     * current cache file or the URL is already in the current cache. A download this service
     * started still ends its count when it is cancelled or fails after a cache switch.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            // download puts currentFilename into this extra, so isCurrent turns false for a
            // download started before a cache switch.
            final String filename = intent.getStringExtra(
                    "com.MiraLor.theweeknd.blindinglights.extra.AUDIO_CACHE_FILENAME");
            final boolean isCurrent = filename != null &&
                    filename.equals(currentFilename);
            // Adding the URL to pendingUrls here lets later end events for it lower
            // activeDownloads, even if the cache is switched before they arrive.
            if("com.MiraLor.theweeknd.blindinglights.FileDownloader.broadcast.DOWNLOADING".equals(action)){
                final String url = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FROM_URI");
                if(url != null && url.length() > 0){
                    if(isCurrent || cache.contains(url)){
                        String filePath = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.TO_PATH");
                        cache.setStatus(url,CacheItem.Status.DOWNLOADING);
                        addPendingUrl(url);
                        broadcastDownloading(url, filePath);
                    }
                }
            }
            if("com.MiraLor.theweeknd.blindinglights.FileDownloader.broadcast.DOWNLOADED".equals(action)){
                final String url = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FROM_URI");
                if(url != null && url.length() > 0) {
                    if (isCurrent || cache.contains(url)) {
                        String filePath = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.TO_PATH");
                        // Pinning comes before the DOWNLOADED status, so anything reacting to the
                        // status change already sees the item pinned.
                        cache.setPinned(url,true);
                        cache.setStatus(url,CacheItem.Status.DOWNLOADED);
                        final boolean autoplay = intent.getBooleanExtra("com.MiraLor.theweeknd.blindinglights.extra.AUTOPLAY", false);
                        // Fires the PendingIntent that the caller handed to download and that came
                        // back in the result extras. An intent that has already been cancelled is
                        // ignored.
                        if (autoplay) {
                            PendingIntent nextIntent = intent.getParcelableExtra(
                                    "com.MiraLor.theweeknd.blindinglights.extra.AUTOPLAY_INTENT");
                            if (nextIntent != null) {
                                try {
                                    nextIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }
                        // Read before the URL is removed from pendingUrls below, because
                        // isPendingDownload would be false after the removal.
                        final boolean pending = isCurrent || isPendingDownload(url);
                        if(pendingUrls != null) {
                            pendingUrls.remove(url);
                            if(pendingUrls.isEmpty()) {
                                pendingUrls = null;
                            }
                        }
                        broadcastDownloaded(url, filePath);
                        // Only counted downloads lower the count. For example, with one active
                        // download, its DOWNLOADED result takes the count from 1 to 0, starts a
                        // save if anything changed, and removes the foreground notification.
                        if(pending) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                    // the download belongs to another cache file: let the updater record it there
                    if (!isCurrent) {
                        // If the URL is also in the current map, the block above has already run,
                        // so the item is updated here and in the other file as well.
                        String path = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.TO_PATH");
                        if (filename != null && !filename.isEmpty() &&
                                url != null && !url.isEmpty() &&
                                path != null && !path.isEmpty()) {
                            // The updater gets every extra from the downloader, plus the other
                            // file's name and the URL and path under KEY and PATH. It is started
                            // as a foreground service.
                            Intent updIntent = new Intent(
                                    "com.MiraLor.theweeknd.blindinglights.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(),
                                    AudioCacheUpdater.class);
                            if (intent != null) {
                                updIntent.putExtras(intent.getExtras());
                            }
                            updIntent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.AUDIO_CACHE_FILENAME", filename);
                            updIntent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.KEY", url);
                            updIntent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.PATH", path);
                            ContextCompat.startForegroundService(AudioCacheService.this, updIntent);
                        }
                    }
                }
            }
            // The notification shows the text after the last '/' or, failing that, the last '\'.
            // For example, "/data/c/a.mp3" gives "a.mp3", and a path with no separator is shown
            // whole.
            if("com.MiraLor.theweeknd.blindinglights.FileDownloader.broadcast.PROGRESS".equals(action)){
                final String url = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FROM_URI");
                if(url != null && url.length() > 0){
                    if(isCurrent || cache.contains(url)) {
                        final long progress = intent.getLongExtra("com.MiraLor.theweeknd.blindinglights.extra.PROGRESS_BYTES", 0);
                        final long length = intent.getLongExtra("com.MiraLor.theweeknd.blindinglights.extra.TOTAL_BYTES", 0);
                        final String path = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.TO_PATH");
                        String file = "";
                        if (path != null) {
                            int separator = path.lastIndexOf('/');
                            if (separator < 0) {
                                separator = path.lastIndexOf('\\');
                            }
                            if (separator >= 0) {
                                file = path.substring(separator + 1);
                            } else {
                                file = path;
                            }
                        }
                        // The byte counts are narrowed to int for setProgress. A missing
                        // TOTAL_BYTES or PROGRESS_BYTES extra reads as 0.
                        Notification notification = getNotificationBuilder()
                                .setContentText(file)
                                .setProgress((int) length, (int) progress, false)
                                .build();
                        // This is the id that showForegroundNotification uses, so progress
                        // replaces the foreground notification and does not add a second one.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }
            // The status changes only for a URL known to the current map, while the count drops
            // for any counted download. A cancelled download of another file therefore still ends
            // its count.
            if("com.MiraLor.theweeknd.blindinglights.FileDownloader.broadcast.CANCELLED".equals(action)){
                final String url = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FROM_URI");
                if(url != null && url.length() > 0){
                    if(isCurrent || cache.contains(url)) {
                        cache.setStatus(url, CacheItem.Status.CANCELLED);
                    }
                    if(isCurrent || isPendingDownload(url)) {
                        if(pendingUrls != null) {
                            pendingUrls.remove(url);
                            if(pendingUrls.isEmpty()) {
                                pendingUrls = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            }
            // Unlike broadcastErrorMessage, this puts the downloader's message in the FILE extra
            // and gives no URL. broadcastError sends an empty FILE.
            if("com.MiraLor.theweeknd.blindinglights.FileDownloader.broadcast.ERROR".equals(action)){
                final String url = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FROM_URI");
                if(url != null && url.length() > 0){
                    if(isCurrent || cache.contains(url)) {
                        cache.setStatus(url, CacheItem.Status.ERROR);
                        final String errMessage = intent.getStringExtra(
                                "com.MiraLor.theweeknd.blindinglights.extra.ERROR_MESSAGE");
                        if (errMessage != null && errMessage.length() > 0) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.MiraLor.theweeknd.blindinglights.AudioCache.broadcast.ERROR");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FILE", errMessage);
                            broadcastManager.sendBroadcast(broadcast);
                        } else {
                            broadcastError();
                        }
                    }
                    // This follows the same counting rule as CANCELLED. A failed download that was
                    // counted ends its count whether or not the current map knows the URL.
                    if(isCurrent || isPendingDownload(url)) {
                        if(pendingUrls != null) {
                            pendingUrls.remove(url);
                            if(pendingUrls.isEmpty()) {
                                pendingUrls = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            }
        }

    }
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Takes results from the AudioCacheUpdater that FileDownloaderReceiver starts for downloads of
     * other cache files. If the current map did not contain the URL, the downloader's DOWNLOADED
     * result did not lower the count, so the updater's result does it here.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            // DOWNLOADED is re-broadcast in both branches. The branches differ only in whether
            // this URL still holds one of the counted downloads.
            if("com.MiraLor.theweeknd.blindinglights.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String url = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.KEY");
                if(url != null && url.length() > 0) {
                    final String filePath = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.PATH");
                    final boolean autoplay = intent.getBooleanExtra("com.MiraLor.theweeknd.blindinglights.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent nextIntent = intent.getParcelableExtra(
                                "com.MiraLor.theweeknd.blindinglights.extra.AUTOPLAY_INTENT");
                        if (nextIntent != null) {
                            try {
                                nextIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }
                    // It is true when the DOWNLOADED handler skipped the URL because the current
                    // map lacked it. If the map did contain it, the URL was removed there and this
                    // is false.
                    final boolean pending = isPendingDownload(url);
                    if (pending) {
                        if(pendingUrls != null) {
                            pendingUrls.remove(url);
                            if(pendingUrls.isEmpty()) {
                                pendingUrls = null;
                            }
                        }
                        broadcastDownloaded(url, filePath);
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(url, filePath);
                    }
                }
            }
            // A cancelled or failed update ends the count of a still-pending URL but sends no
            // AudioCache broadcast.
            if("com.MiraLor.theweeknd.blindinglights.AudioCacheUpdater.broadcast.CANCELLED".equals(action)){
                final String url = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.KEY");
                if(url != null && url.length() > 0) {
                    if(isPendingDownload(url)) {
                        if(pendingUrls != null) {
                            pendingUrls.remove(url);
                            if(pendingUrls.isEmpty()) {
                                pendingUrls = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            }
            if("com.MiraLor.theweeknd.blindinglights.AudioCacheUpdater.broadcast.ERROR".equals(action)){
                final String url = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.KEY");
                if(url != null && url.length() > 0) {
                    if(isPendingDownload(url)) {
                        if(pendingUrls != null) {
                            pendingUrls.remove(url);
                            if(pendingUrls.isEmpty()) {
                                pendingUrls = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            }
        }

    }
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Takes saver results. Results for a name other than pendingSaveName are ignored. Each
     * accepted result clears pendingSaveName and then starts any queued load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if("com.MiraLor.theweeknd.blindinglights.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String filename = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME");
                if(filename != null && filename.equals(pendingSaveName)) {
                    // Changes made since the save started keep hasPendingChanges true.
                    lastSaveTime = pendingSaveTime;
                    broadcastSaved(filename);
                    // Clearing the name lets startSaver accept the next save of this file.
                    pendingSaveName = "";
                    if(queuedFilename != null && queuedFilename.length() > 0){
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
            // lastSaveTime is not advanced, so hasPendingChanges keeps its value and the next
            // saveCurrentCache tries again.
            if("com.MiraLor.theweeknd.blindinglights.AudioCacheSaver.broadcast.CANCELLED".equals(action)){
                final String filename = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME");
                if(filename != null && filename.equals(pendingSaveName)) {
                    broadcastCancelled(filename);
                    pendingSaveName = "";
                    if(queuedFilename != null && queuedFilename.length() > 0){
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
            // The generic error broadcast carries an empty FILE. The failed file name is not
            // passed on.
            if("com.MiraLor.theweeknd.blindinglights.AudioCacheSaver.broadcast.ERROR".equals(action)){
                final String filename = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME");
                if(filename != null && filename.equals(pendingSaveName)){
                    broadcastError();
                    pendingSaveName = "";
                    if(queuedFilename != null && queuedFilename.length() > 0){
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }

    }
    private AudioCacheSaverReceiver saverReceiver;

    /**
     * Takes loader results for two kinds of load. Plain loads come from startLoader and finish a
     * cache switch. Loads marked MERGE_AND_DELETE come from requestLoad and fold another file into
     * the current cache.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if("com.MiraLor.theweeknd.blindinglights.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME");
                if(filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra("com.MiraLor.theweeknd.blindinglights.extra.MERGE_AND_DELETE", false)) {
                        // merge the loaded cache into the current one, then delete its file
                        boolean changed = false;
                        // getCache returns the map registered under the loaded name. If none is
                        // registered, nothing is merged or deleted and no LOADED is broadcast.
                        if (filename != null && filename.length() > 0 &&
                                !filename.equals(currentFilename)) {
                            AudioCacheMap newCache = getCache(filename);
                            if (newCache != null) {
                                if(newCache != null) {
                                    newCache.deleteListener = deleteListener;
                                    newCache.itemStatusListener = itemStatusListener;
                                    // The current items are merged into the loaded map, which then
                                    // becomes current under currentFilename. After this, one map
                                    // under the current name holds the items of both files.
                                    if (newCache != cache && cache != null) {
                                        newCache.merge(cache);
                                    }
                                    cache = newCache;
                                    registerCache(currentFilename,cache);
                                }
                                // The merged file is deleted in the background. The callback
                                // ignores the outcome.
                                File file = getFileStreamPath(filename);
                                final String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public void onDeleted(boolean success) {
                                        }
                                    }).execute(path);
                                }
                                // The notfound flag makes requestLoad skip this file from now on,
                                // and dropping its cacheMap entry means getCache no longer returns
                                // the merged map under the old name.
                                markNotFound(AudioCacheService.this,filename);
                                if(filename != null && filename.length() > 0){
                                    if(cacheMap != null){
                                        cacheMap.remove(filename);
                                    }
                                }
                                changed = true;
                            }
                        }
                        if(changed){
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else {
                        // Results for a load of a file that is no longer current are dropped, but
                        // still end the pending load of that file.
                        if (filename.equals(currentFilename)) {
                            // With merge true, switchCache finds the map now registered for this
                            // name. If it is a different object from cache, the current items are
                            // merged into it before it becomes current.
                            switchCache(filename, true);
                            if (filename.equals(queuedFilename)) {
                                queuedFilename = "";
                            }
                            // Marks a change, so the next saveCurrentCache writes the merged
                            // result.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            pendingLoadName = "";
                        } else if (filename.equals(pendingLoadName)) {
                            pendingLoadName = "";
                        }
                    }
                }
            }
            // Clearing pendingLoadName lets startLoader start the same file again.
            if("com.MiraLor.theweeknd.blindinglights.AudioCacheLoader.broadcast.CANCELLED".equals(action)){
                final String filename = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME");
                if(filename != null && filename.equals(pendingLoadName)) {
                    broadcastCancelled(filename);
                    pendingLoadName = "";
                }
            }
            // For a merge load, the missing file is recorded so that requestLoad stops asking for
            // it. For a plain load, the current map stays whatever switchCache put in place.
            if("com.MiraLor.theweeknd.blindinglights.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)){
                final String filename = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME");
                if(!intent.getBooleanExtra("com.MiraLor.theweeknd.blindinglights.extra.MERGE_AND_DELETE",false)) {
                    if(filename != null && filename.equals(pendingLoadName)) {
                        broadcastError();
                        pendingLoadName = "";
                    }
                } else {
                    markNotFound(AudioCacheService.this, filename);
                }
            }
            // Merge-load errors are dropped without a notfound mark, so a later requestLoad may
            // try the file again.
            if("com.MiraLor.theweeknd.blindinglights.AudioCacheLoader.broadcast.ERROR".equals(action)){
                final String filename = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME");
                if(!intent.getBooleanExtra("com.MiraLor.theweeknd.blindinglights.extra.MERGE_AND_DELETE",false)) {
                    if(filename != null && filename.equals(pendingLoadName)) {
                        broadcastError();
                        pendingLoadName = "";
                    }
                }
            }
        }

    }
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Attached to each map that becomes current. It turns the map's delete results into DELETED
     * broadcasts or into ERROR broadcasts with a localized message that names the file.
     */
    private AudioCacheMap.DeleteListener deleteListener =
            new AudioCacheMap.DeleteListener() {
                @Override
                public final void onDelete(String url, String filename,
                                           boolean success) {
                    if (success) {
                        broadcastDeleted(url, filename);
                    } else {
                        broadcastErrorMessage(url,
                                getString(R.string.unable_to_delete_file, filename));
                    }
                }
            };

    /**
     * This initializer runs before onCreate. onCreate replaces the map if it is null or
     * AudioCacheMap.EMPTY and then attaches itemStatusListener.
     */
    private AudioCacheMap cache = new AudioCacheMap(getDefaultCacheSize(),deleteListener);
    /**
     * Each status change marks lastChangeTime, which makes hasPendingChanges true. It then
     * re-broadcasts STATUS_CHANGE and forwards the change to statusListener when one is set.
     */
    private AudioCacheController.StatusListener itemStatusListener =
        new AudioCacheController.StatusListener() {
            @Override
            public final void onStatusChanged(String url, CacheItem.Status status) {
                lastChangeTime = System.currentTimeMillis();
                broadcastStatusChanged(url, status);
                if (statusListener != null) {
                    statusListener.onStatusChanged(url, status);
                }
            }
        };
    private AudioCacheController.StatusListener statusListener;

    @Override
    public IBinder onBind(Intent intent){
        // Each bind gets a ServiceBinder that holds this service, through which callers use the
        // AudioCacheController methods.
        return new ServiceBinder<AudioCacheService>(this);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(
                NOTIFICATION_SERVICE);
        // On Android O and later, notifications need a channel. Its id must match the
        // "audio_cache" id used in getNotificationBuilder. The channel is low importance, hidden
        // on the lock screen, and has no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        if(cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        cache.itemStatusListener = itemStatusListener;
        // Each receiver is created and registered once, guarded by its null field, for the actions
        // its handler checks. The save and load names are reset as their receivers are registered.
        if(downloaderReceiver == null){
            IntentFilter filter = new IntentFilter("com.MiraLor.theweeknd.blindinglights.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.MiraLor.theweeknd.blindinglights.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.MiraLor.theweeknd.blindinglights.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.MiraLor.theweeknd.blindinglights.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.MiraLor.theweeknd.blindinglights.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if(downloaderReceiver != null){
                broadcastManager.registerReceiver(downloaderReceiver,filter);
            }
        }
        if(saverReceiver == null){
            IntentFilter filter = new IntentFilter("com.MiraLor.theweeknd.blindinglights.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.MiraLor.theweeknd.blindinglights.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.MiraLor.theweeknd.blindinglights.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if(saverReceiver != null){
                broadcastManager.registerReceiver(saverReceiver,filter);
                pendingSaveName = "";
            }
        }
        if(loaderReceiver == null){
            IntentFilter filter = new IntentFilter("com.MiraLor.theweeknd.blindinglights.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.MiraLor.theweeknd.blindinglights.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.MiraLor.theweeknd.blindinglights.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.MiraLor.theweeknd.blindinglights.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if(loaderReceiver != null){
                broadcastManager.registerReceiver(loaderReceiver,filter);
                pendingLoadName = "";
            }
        }
        if(updaterReceiver == null){
            IntentFilter filter = new IntentFilter("com.MiraLor.theweeknd.blindinglights.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.MiraLor.theweeknd.blindinglights.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.MiraLor.theweeknd.blindinglights.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if(updaterReceiver != null){
                broadcastManager.registerReceiver(updaterReceiver,filter);
            }
        }
    }

    @Override
    public void onDestroy(){
        if(downloaderReceiver != null){
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null){
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            pendingSaveName = "";
        }
        if(loaderReceiver != null){
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            pendingLoadName = "";
        }
        if(updaterReceiver != null){
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveCurrentCache();
        if(cache != null) {
            cache.itemStatusListener = null;
            cache.deleteListener = null;
        }
        // With no map, the controller getters return empty values and the setters do nothing.
        cache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId){
        final String action = intent.getAction();
            if (action.equals("com.MiraLor.theweeknd.blindinglights.AudioCache.action.SAVE_CACHE")) {
                String filename = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME");
                // An empty filename falls back to currentFilename. If both are empty, startSaver
                // rejects the empty name and nothing is saved.
                if ((filename == null || filename.length() == 0) &&
                        currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
                // ONLY_IF_CHANGED true skips the save when hasPendingChanges is false. Without the
                // extra, the save is requested regardless.
                boolean force = !intent.getBooleanExtra("com.MiraLor.theweeknd.blindinglights.extra.ONLY_IF_CHANGED",false);
                if(force || hasPendingChanges()) {
                    saveCache(filename);
                }
            } else if (action.equals("com.MiraLor.theweeknd.blindinglights.AudioCache.action.LOAD_CACHE")) {
                String filename = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME");
                if ((filename == null || filename.length() == 0) &&
                        currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
                // A load of the current file is allowed here, unlike requestLoad, and re-reads
                // that file through startLoader.
                if(filename != null && filename.length() > 0) {
                    startLoader(filename);
                }
            } else if (action.equals("com.MiraLor.theweeknd.blindinglights.AudioCache.action.SET_ITEM")) {
                // not handled
            } else if (action.equals("com.MiraLor.theweeknd.blindinglights.AudioCache.action.DOWNLOAD")) {
                // The boolean result of download is discarded. A failed start, such as having no
                // network, produces no broadcast from here.
                String url = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FROM_URI");
                boolean overwrite = intent.getBooleanExtra("com.MiraLor.theweeknd.blindinglights.extra.OVERWRITE", false);
                boolean autoplay = intent.getBooleanExtra("com.MiraLor.theweeknd.blindinglights.extra.AUTOPLAY", false);
                PendingIntent autoplayIntent = intent.getParcelableExtra(
                        "com.MiraLor.theweeknd.blindinglights.extra.AUTOPLAY_INTENT");
                download(url, overwrite, autoplay, autoplayIntent);
            } else if (action.equals("com.MiraLor.theweeknd.blindinglights.AudioCache.action.DELETE")) {
                String url = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.extra.FROM_URI");
                deleteCachedFile(url);
            } else if (action.equals("com.MiraLor.theweeknd.blindinglights.AudioCache.action.START")) {
                // do nothing
            }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind (Intent intent){
        // Returning true makes the system call onRebind, not onBind, when clients bind again.
        return true;
    }

    /**
     * Called for each download that is started, and adds one to activeDownloads.
     */
    private void showForegroundNotification(Notification notification){
        activeDownloads++;
        // Every download start calls startForeground with the same id, which replaces the earlier
        // notification and does not stack them.
        startForeground(R.id.audio_download_notification,notification);
    }

    /**
     * Registering a null map removes the name's entry, and an empty or null name is ignored. The
     * map is shared by every instance of the service.
     */
    public static void registerCache(String filename, AudioCacheMap map){
        if(filename != null && filename.length() > 0){
            if(cacheMap == null){
                cacheMap = new ConcurrentHashMap<>();
            }
            if(cacheMap != null) {
                if(map != null) {
                    cacheMap.put(filename, map);
                } else {
                    cacheMap.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, before any registration, or when nothing is registered under
     * the name.
     */
    public static AudioCacheMap getCache(String filename){
        AudioCacheMap result = null;
        if(filename != null && filename.length() > 0 && cacheMap != null){
            result = cacheMap.get(filename);
        }
        return result;
    }

    /**
     * Writes the "notfound_"+filename flag that requestLoad reads, in the private
     * "AudioCacheService" preferences. apply() writes the change to disk asynchronously.
     */
    private static void markNotFound(Context context, String filename){
        if(filename != null && filename.length() > 0) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "AudioCacheService", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * pendingLoadName is set before the loader starts, so that the loader's result broadcasts can
     * be matched to this request. A second call for the same name is skipped until a result clears
     * it.
     */
    final void startLoader(String filename){
        if(filename != null && filename.length() > 0 && !filename.equals(pendingLoadName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME", filename);
            pendingLoadName = filename;
            startService(intent);
            if(filename.equals(queuedFilename)){
                queuedFilename = "";
            }
        }
    }

    /**
     * Saves the current map under currentFilename only when something changed after the last
     * successful save began.
     */
    private void saveCurrentCache(){
        if(hasPendingChanges()) {
            startSaver(currentFilename, cache);
        }
    }

    /**
     * The channel id "audio_cache" must match the one created in onCreate.
     */
    private NotificationCompat.Builder getNotificationBuilder(){
        if(notificationBuilder == null){
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                    "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    private void saveCache(String filename){
        startSaver(filename,cache);
    }

    /**
     * The map is registered under filename in the static cacheMap before the saver starts.
     * pendingSaveTime is stamped at the start: with a change at 1000 ms, a save starting at 1200
     * ms and another change at 1300 ms, SAVED sets lastSaveTime to 1200, so changes stay pending.
     */
    private void startSaver(String filename, AudioCacheMap map){
        if(filename != null && filename.length() > 0 && map != null &&
                !filename.equals(pendingSaveName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCache(filename,map);
            intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME", filename);
            pendingSaveName = filename;
            pendingSaveTime = System.currentTimeMillis();
            ContextCompat.startForegroundService(this,intent);
        }
    }

    /**
     * True when a change came after the start of the last successful save. For example, a change
     * at 1000 ms after a save started at 900 ms gives true.
     */
    private boolean hasPendingChanges(){
        return lastChangeTime > lastSaveTime;
    }

    @Override
    public final void selectCache(String filename){
        if(filename.length() > 0) {
            if (cache != null) {
                if (filename.equals(currentFilename)){
                    return;
                } else if (currentFilename != null && currentFilename.length() > 0) {
                    registerCache(currentFilename,cache);
                    saveCache(currentFilename);
                } else {
                    switchCache(filename, true);
                    return;
                }
            }
            switchCache(filename, false);
        }
    }

    private void addPendingUrl(String url){
        if(pendingUrls == null){
            pendingUrls = new ArraySet<>();
        }
        pendingUrls.add(url);
    }

    /**
     * When no map is registered for filename, a new empty map (when merging, the current one with
     * the items gathered so far) becomes that file's map at once and a load is started. The LOADED
     * handler then calls back here with merge=true. currentFilename changes in both cases.
     */
    private void switchCache(String filename, boolean merge){
        AudioCacheMap updated = getCache(filename);
        // A map that stops being current may live on in the static cacheMap, so it lets go of
        // this service's listeners.
        if(cache != null && cache != updated && (updated != null || !merge)) {
            cache.itemStatusListener = null;
            cache.deleteListener = null;
        }
        if(updated == null) {
            // When merging into an existing map, the current map object itself becomes the new
            // file's map, so its items carry over without a copy.
            if(!merge || cache == null) {
                cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            }
            cache.itemStatusListener = itemStatusListener;
            registerCache(filename,cache);
            startLoader(filename);
        } else {
            // The registered map takes over this service's listeners, so its status changes and
            // deletes report through this service.
            updated.deleteListener = deleteListener;
            updated.itemStatusListener = itemStatusListener;
            if(merge && cache != null && updated != cache){
                updated.merge(cache);
            }
            cache = updated;
        }
        // This is set after the map change, so downloads started from now on are tagged with the
        // new name.
        currentFilename = filename;
    }

    /**
     * Starts a download with no overwrite and no autoplay, and returns the result of download.
     */
    public final boolean downloadFile(String url){
        return download(url, false, false, null);
    }

    /**
     * Returns true when the URL is already pending, already cached with its file present, or newly
     * started. It returns false when there is no map, the URL is empty, or the device is offline.
     * A cached entry whose file is missing is downloaded again.
     */
    public final boolean download(String url, boolean overwrite, boolean autoplay,
                     PendingIntent autoplayIntent){
        if(!isPendingDownload(url)) {
            if (cache != null && url != null && url.length() > 0) {
                if (!overwrite && cache.isCached(url)) {
                    String path = cache.getFilePath(url);
                    boolean pathExists = new File(path).exists();
                    if (pathExists) {
                        // Setting READY counts as a change through the status listener, and
                        // ALREADY_IN_CACHE gives the caller the existing path.
                        cache.setStatus(url, CacheItem.Status.READY);
                        broadcastAlreadyInCache(url, path);
                        return true;
                    }
                }
                if (NetworkUtils.isConnected()) {
                    Notification notification = getNotificationBuilder()
                            .setContentText("")
                            .build();
                    // The count goes up and the foreground notification appears before the
                    // downloader starts, so every end event has a matching increment.
                    showForegroundNotification(notification);
                    cache.setStatus(url, CacheItem.Status.QUEUED);
                    (new File(cache.getDirectory())).mkdirs();
                    // The path is stored on the item first, so the TO_PATH sent below is read back
                    // from the map.
                    String path = cache.createDownloadPath(url);
                    cache.setDownloadPath(url, path);
                    Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FROM_URI", url);
                    intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.TO_PATH", cache.getFilePath(url));
                    intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.AUTOPLAY", autoplay);
                    // Tags the request with the current file. FileDownloaderReceiver compares this
                    // tag with currentFilename to tell when a switch happened during the download.
                    intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.AUDIO_CACHE_FILENAME", currentFilename);
                    intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.TIMESTAMP", System.currentTimeMillis());
                    if (autoplayIntent != null) {
                        intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.AUTOPLAY_INTENT", autoplayIntent);
                    }
                    // With overwrite the downloader fetches the URL again over an existing file.
                    intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.OVERWRITE", overwrite);
                    ArrayList<String> badMimesList = new ArrayList<>();
                    badMimesList.add("text/html");
                    intent.putStringArrayListExtra("com.MiraLor.theweeknd.blindinglights.extra.UNACCEPTABLE_MIME_TYPES",
                            badMimesList);
                    startService(intent);
                    // The URL is added after the downloader starts, so isPendingDownload makes
                    // repeat requests return true without starting a second download.
                    addPendingUrl(url);
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public final void setItemPinned(String url, boolean pinned){
        // Each setter delegates to the current map and does nothing after onDestroy has cleared
        // it.
        if(cache != null){
            cache.setPinned(url,pinned);
        }
    }

    @Override
    public final void setItemProgress(String url, int progress){
        if(cache != null){
            cache.setProgress(url,progress);
        }
    }

    @Override
    public final void setItemStatus(String url, CacheItem.Status status){
        if(cache != null){
            cache.setStatus(url,status);
        }
    }

    @Override
    public final void setItemProgressState(String url, int progress,
                                           CacheItem.Status status){
        if(cache != null){
            cache.setProgressState(url,progress,status);
        }
    }

    @Override
    public final CacheItem getCacheItem(String url){
        // With no map, this returns CacheItem.empty() and the path getters return "".
        return cache != null? cache.getItem(url) : CacheItem.empty();
    }

    @Override
    public final String getCacheFilename(String url){
        return cache != null? cache.getFilename(url) : "";
    }

    @Override
    public final String getCachedFilePath(String url){
        return cache != null? cache.getFilePath(url) : "";
    }

    @Override
    public final String getCacheDirectory(){
        return cache != null? cache.getDirectory() : "";
    }

    /**
     * Returns false when there is no map, no URL or no cached entry. Otherwise it
     * returns true before the asynchronous delete finishes. If the file is already gone, the item
     * is only unpinned and set back to READY.
     */
    @Override
    public final boolean deleteCachedFile(final String url){
        if(cache != null && url != null && url.length() > 0 &&
                cache.isCached(url)){
            final String path = cache.getFilePath(url);
            if(path != null && path.length() > 0){
                if(new File(path).exists()) {
                    // The callback runs when the background delete finishes, after this method has
                    // already returned true.
                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public void onDeleted(boolean success) {
                            if (success) {
                                cache.setPinned(url, false);
                                cache.setStatus(url, CacheItem.Status.READY);
                                broadcastDeleted(url, path);
                            } else {
                                broadcastErrorMessage(url,
                                        getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    });
                    task.execute(path);
                } else {
                    // If the file is already gone, the item is reset at once and no DELETED
                    // broadcast is sent.
                    cache.setPinned(url, false);
                    cache.setStatus(url, CacheItem.Status.READY);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void cancelDownload(String url){
        // A cancel is sent only for QUEUED or DOWNLOADING items. The downloader's CANCELLED result
        // then sets the status and lowers the count in FileDownloaderReceiver.
        if(cache != null && url != null && url.length() > 0) {
            CacheItem.Status status = cache.getStatus(url);
            if(status == CacheItem.Status.QUEUED ||
                status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent("com.MiraLor.theweeknd.blindinglights.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FROM_URI", url);
                intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.TIMESTAMP", System.currentTimeMillis());
                // The current file name goes with the request, as it does in download.
                intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }

    /**
     * Passed as the first argument to every new AudioCacheMap created in this service.
     */
    static int getDefaultCacheSize(){
        return 1024;
    }

    @Override
    public final boolean isRegistered(String url){
        return cache != null ? cache.contains(url) : false;
    }

    @Override
    public final boolean isCached(String url){
        return cache != null ? cache.isCached(url) : false;
    }

    final boolean isPendingDownload(String url){
        // Null-safe, because pendingUrls is null whenever no URLs are pending.
        return pendingUrls != null && url != null && pendingUrls.contains(url);
    }

    @Override
    public final void requestLoad(String filename){
        if(filename.length() > 0){
            boolean notFound = false;
            if(filename != null && filename.length() > 0){
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "AudioCacheService", Context.MODE_PRIVATE);
                if(sharedPreferences != null){
                    notFound = sharedPreferences.getBoolean("notfound_" + filename,false);
                }
            }
            if(!notFound && !filename.equals(currentFilename)){
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME", filename);
                intent.putExtra("com.MiraLor.theweeknd.blindinglights.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Every AudioCache broadcast carries CATEGORY_DEFAULT and goes out through the local broadcast
     * manager, so it stays within this process.
     */
    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.MiraLor.theweeknd.blindinglights.AudioCache.broadcast.SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    final void broadcastCancelled(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.MiraLor.theweeknd.blindinglights.AudioCache.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Sends an empty FILE extra and no message, so listeners cannot tell which file failed.
     */
    final void broadcastError() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.MiraLor.theweeknd.blindinglights.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FILE", "");
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Puts the URL in FILE and the text in ERROR_MESSAGE, unlike the downloader error path, which
     * puts the message in FILE.
     */
    final void broadcastErrorMessage(String url, String message) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.MiraLor.theweeknd.blindinglights.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.ERROR_MESSAGE", message);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FILE", url);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastAlreadyInCache(String url, String path) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.MiraLor.theweeknd.blindinglights.AudioCache.broadcast.ALREADY_IN_CACHE");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FROM_URI", url);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(broadcast);
    }

    final void broadcastDeleted(String url, String path) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.MiraLor.theweeknd.blindinglights.AudioCache.broadcast.DELETED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FROM_URI", url);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The status is sent as its enum name string under STATUS, and the URL under FILE.
     */
    private void broadcastStatusChanged(String url, CacheItem.Status status) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.MiraLor.theweeknd.blindinglights.AudioCache.broadcast.STATUS_CHANGE");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.STATUS", status.name());
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FILE", url);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastDownloading(String url, String path) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.MiraLor.theweeknd.blindinglights.AudioCache.broadcast.DOWNLOADING");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FROM_URI", url);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Sent for the downloader's DOWNLOADED result on the current map and for every updater SAVED
     * result.
     */
    final void broadcastDownloaded(String url, String path) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.MiraLor.theweeknd.blindinglights.AudioCache.broadcast.DOWNLOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FROM_URI", url);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Sent after a plain load becomes current and after a merge load is folded in.
     */
    final void broadcastLoaded(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.MiraLor.theweeknd.blindinglights.AudioCache.broadcast.LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.MiraLor.theweeknd.blindinglights.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

}
