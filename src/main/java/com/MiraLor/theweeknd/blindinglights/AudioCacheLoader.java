package com.MiraLor.theweeknd.blindinglights;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;

/**
 * Reads the cache file FILENAME from the app's files, registers its map with AudioCacheService
 * and reports LOADED, FILE_NOT_FOUND or ERROR with FILENAME and the MERGE_AND_DELETE flag it was
 * given.
 */
@SuppressWarnings("deprecation")
public class AudioCacheLoader extends IntentService {
    private static final String EXTRA = "com.MiraLor.theweeknd.blindinglights.extra.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        String result;
        try {
            // A missing file reports FILE_NOT_FOUND. Any other failure, such as a damaged file, a
            // ClassNotFoundException or a stored object of another class, reports ERROR and
            // registers nothing.
            AudioCacheService.registerCache(filename, AudioCacheMap.load(this, filename));
            result = "LOADED";
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (Exception e) {
            result = "ERROR";
        }
        // Receivers match on the action suffix LOADED, FILE_NOT_FOUND or ERROR.
        Intent broadcast = new Intent("com.MiraLor.theweeknd.blindinglights.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA + "FILENAME", filename);
        // The request's flag is passed back unchanged, and is false when the request did not set
        // it.
        broadcast.putExtra(EXTRA + "MERGE_AND_DELETE",
                intent.getBooleanExtra(EXTRA + "MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
