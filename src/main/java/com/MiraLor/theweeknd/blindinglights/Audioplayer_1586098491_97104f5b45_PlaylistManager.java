/*
 * Runs playlist load, expand, save and cancel requests one intent at a time on the IntentService
 * worker thread, and reports each outcome as a local broadcast. Every status change is kept in a
 * field and also written to private SharedPreferences, so the static readStatus, isLoading,
 * isSaving and isExpanding helpers can check progress from any component. A successful load or
 * expand publishes its playlist into the static currentPlaylist, which later expand and save
 * requests read, so those need a prior load or setCurrentPlaylist. Cancel intents are caught in
 * onStartCommand on the main thread, which marks the volatile loader, expander and cancelled flag
 * that the worker checks.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1586098491_97104f5b45_PlaylistManager extends IntentService {

    /**
     * Each action string selects one branch of onHandleIntent; createLoadIntent is the only
     * factory for these intents in this class.
     */
    private static final String ACTION_LOAD = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098491_97104f5b45.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098491_97104f5b45.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098491_97104f5b45.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098491_97104f5b45.PlaylistManager.action.CANCEL";

    /**
     * ERROR_EXTRA_FILENAME holds the same string as EXTRA_FILENAME, so receivers read the file
     * name under one key in both success and error broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPAND = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * These are sent only through LocalBroadcastManager, so only receivers registered in this
     * process get them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098491_97104f5b45.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098491_97104f5b45.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098491_97104f5b45.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098491_97104f5b45.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098491_97104f5b45.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_PLAYLIST_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.STATUS";
    private static final String ERROR_EXTRA_FILENAME = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILENAME";

    /**
     * Set in onCreate, which runs before any intent reaches onStartCommand or onHandleIntent, so
     * every broadcast method can use it without a null check.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker; each load, save or expand replaces the object, so a cancel reaches only
     * the latest one.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set by a cancel intent and never cleared here, so every later load or expand in the same
     * service instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static so the playlist outlives the service instance, which stops itself once its intent
     * queue is empty.
     */
    private static Playlist currentPlaylist;
    /**
     * Starts as UNKNOWN for each new instance; the persisted copy in preferences may still hold
     * the previous run's value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public Audioplayer_1586098491_97104f5b45_PlaylistManager() {
        super("Audioplayer_1586098491_97104f5b45_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which needs a value above 0;
     * without this extra onHandleIntent would use its one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586098491_97104f5b45_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null unless the file loads, is neither cancelled nor failed, and is fresh enough.
     * Example: max age 3600000 and a file timestamp two hours old gives an age of 7200000, above
     * the limit, so status becomes STALE and null is returned. A cancelled load that did not fail
     * leaves status unchanged at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxLoadedFileAgeMillis) {

        Playlist playlist = null;

        loader = new Playlist.PlaylistFile();

        if (loader != null) {

            try {
                // Taken before the read, so the file age is measured from the start of the request
                // rather than after loading.
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long loadedFileAgeMillis = now - loader.timestamp;
                    // A negative age means the timestamp lies after the request time, and it is
                    // treated as stale like an age above the limit.
                    if (maxLoadedFileAgeMillis > 0 && (loadedFileAgeMillis < 0 || loadedFileAgeMillis > maxLoadedFileAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent checks for
                        // cancellation.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted value, so it works when the service is not running and may report the
     * last status of an earlier run. Enum valueOf throws IllegalArgumentException if the stored
     * string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // This preferences file name must match the one in saveStatus, or reads and writes would
        // use different files.
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098491_97104f5b45.PlaylistManager", MODE_PRIVATE);

        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Matches the start of the action and broadcast strings, but not the extra keys, which use a
     * shorter prefix.
     */
    public static String getPackagePrefix() {
        return "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098491_97104f5b45.PlaylistManager.";
    }

    /**
     * Lets other code set the playlist that later save and expand requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty file name, gives ERROR_SAVING and an error broadcast;
     * success gives SAVED and a saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the shared loader field so a cancel arriving in onStartCommand can mark this
            // save as well.
            this.loader = new Playlist.PlaylistFile(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            } else return;
        } else error = true;
        if (error) {
            // setStatus runs first because broadcastError copies the status field into the intent.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is set before persisting so that broadcasts built right after this call carry the
     * new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, which is acceptable because every caller runs on the worker
     * thread.
     */
    private void saveStatus(String tag, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098491_97104f5b45.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(tag, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so callers must set the status first; a null file
     * name or id is left out instead of added as a null extra.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(ERROR_EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These three helpers read only the persisted status; EXPANDING counts as loading in isLoading
     * and as saving in isSaving.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is not marked cancelled while status is SAVING, so a save that is still
        // running is left alone.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistFile.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                Intent loadedIntent, notLoadedIntent;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to one day, 86400000 ms (24 × 60 × 60 × 1000), when the extra is
                // missing; createLoadIntent always sets 0.
                long freshnessMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // An empty or missing file name fails before any loader is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, freshnessMillis);

                    // Any one of the three cancel signals turns the result into CANCELLED_LOADING,
                    // even when loadPlaylist has already returned a playlist.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so receivers that call
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(loadedIntent);
                            }
                        } else {
                            notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // At this point status is STALE, NOT_FOUND or ERROR_LOADING, which
                            // lets receivers tell why nothing was loaded.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Works on a snapshot of the static playlist, which must have been set by a load
                // or setCurrentPlaylist.
                Playlist original = currentPlaylist;
                if (original == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                boolean save = false;
                String fileName = null;
                String playlistId = null;

                Playlist playlist = null;

                playlistId = original.id;

                // A missing extra leaves 0, which getStringArray rejects with
                // Resources.NotFoundException.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A null file name still passes the empty check, so with the flag set, save is
                // true and savePlaylist later reports ERROR_SAVING.
                save = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPAND, false);

                // Checked before any resources are read, so a cancel that came earlier skips the
                // expansion work.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, original.id);
                    return;
                } else if (original != null) {

                    Resources resources = getResources();

                    if (resources != null) {
                        // The expander takes the original id and name, and the metadata copied
                        // below, so the expanded playlist keeps the original's identity.
                        expander = new Playlist.PlaylistExpander(original.id, original.name);

                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = null;
                            String[] trackTypes = null;

                            descriptions = resources.getStringArray(descriptionsResId);
                            trackTypes = resources.getStringArray(trackTypesResId);

                            expander.description = original.description;
                            expander.album = original.album;
                            expander.artist = original.artist;
                            expander.coverArt = original.coverArt;

                            playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }

                }

                // The expander may have been cancelled from the main thread while addTracks was
                // running.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist here, and only then is
                        // currentPlaylist switched to it.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs after the expanded broadcast, and its SAVED or
                        // ERROR_SAVING status replaces EXPANDED.
                        if (save) {
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again; if no playlist is current it ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled before super.onStartCommand queues the intent, because the worker may be busy
        // with an earlier request; the queued cancel intent later reaches onHandleIntent and does
        // nothing there.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistFile.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf without an id stops the service even with starts still pending, and
            // onDestroy then marks the loader and expander again.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
