/*
 * Marks one downloaded track as cached and writes the cache to disk, in the foreground through
 * AudioCacheSaver.startForeground. A SET_DOWNLOADED intent picks the map to change in a fixed
 * order: the map AudioCacheService has registered, then the saved file, then an empty map of the
 * default size when no file exists yet. Intents with any other action return without a broadcast.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;

/**
 * Started in the foreground for SET_DOWNLOADED: records KEY as downloaded to PATH in the cache
 * AUDIO_CACHE_FILENAME (its registered map, else its file, else a new map), saves it and reports
 * SAVED or ERROR with the extras it was given.
 */
@SuppressWarnings("deprecation")
public class AudioCacheUpdater extends IntentService {
    private static final String EXTRA = "com.MiraLor.theweeknd.blindinglights.extra.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.startForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.MiraLor.theweeknd.blindinglights.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA + "KEY");
        String result = "SAVED";
        try {
            // Changing the registered map in place keeps the running AudioCacheService in step; a
            // map read from disk is a separate object that only the file receives.
            AudioCacheMap map = AudioCacheService.getCache(filename);
            if (map == null) {
                try {
                    map = AudioCacheMap.load(this, filename);
                } catch (FileNotFoundException e) {
                    map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }
            // The first of these calls adds key when the map lacks it, and adding can trim the
            // oldest unpinned items past the map's capacity, deleting their files.
            map.setDownloadPath(key, intent.getStringExtra(EXTRA + "PATH"));
            map.setPinned(key, true);
            // On the registered map this change reaches its status listener; a map just read from
            // file has none, since that field is transient and nothing here sets it.
            map.setStatus(key, CacheItem.Status.DOWNLOADED);
            // Any exception from loading, updating or saving, not only a failed write, turns the
            // result into ERROR.
            map.save(this, filename);
        } catch (Exception e) {
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.MiraLor.theweeknd.blindinglights.AudioCacheUpdater.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The broadcast copies every extra of the request, so a receiver gets KEY, PATH and
        // AUDIO_CACHE_FILENAME back with the result.
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
