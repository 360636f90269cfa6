/*
 * Saves to disk the cache map that AudioCacheService holds under a given filename, as a foreground
 * IntentService. onCreate puts the service in the foreground once, before any intent is handled.
 * Each intent then runs on the worker thread: it looks up the registered map, writes it to the app
 * file of the same name, and sends the outcome as a local broadcast.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Started in the foreground: writes the map registered under FILENAME to that app file and
 * reports SAVED or ERROR with FILENAME.
 */
@SuppressWarnings("deprecation")
public class AudioCacheSaver extends IntentService {
    private static final String EXTRA = "com.MiraLor.theweeknd.blindinglights.extra.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** Puts a service started with startForegroundService in the foreground. */
    static void startForeground(Service service) {
        // The notification id and the "audio_cache" channel are fixed, and AudioCacheUpdater calls
        // this method too, so both services post under the same id.
        service.startForeground(R.id.audio_cache_notification,
                new NotificationCompat.Builder(service, "audio_cache")
                        .setSmallIcon(android.R.drawable.stat_sys_upload)
                        .build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called once per service instance, not once per intent, so a run of queued save requests
        // shares one foreground start.
        startForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        // Only a map registered with AudioCacheService can be saved; with none under filename
        // nothing is written and the result stays ERROR.
        AudioCacheMap map = AudioCacheService.getCache(filename);
        String result = "ERROR";
        if (map != null) {
            try {
                map.save(this, filename);
                result = "SAVED";
            } catch (Exception e) {
                result = "ERROR";
            }
        }
        // The outcome is part of the action name, so a receiver filters on the SAVED or ERROR
        // action and reads FILENAME to know which cache it was.
        Intent broadcast = new Intent("com.MiraLor.theweeknd.blindinglights.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA + "FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
