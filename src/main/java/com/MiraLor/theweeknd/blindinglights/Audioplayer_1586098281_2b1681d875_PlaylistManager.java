/*
 * Runs playlist loading, expanding and saving as queued jobs on a background worker, and reports
 * each outcome through local broadcasts and a status value. Callers build an intent
 * (createLoadIntent for loads) and start the service. onStartCommand sees every intent first on
 * the main thread and handles cancellation at once, then passes the intent on to onHandleIntent,
 * which takes one job at a time. A load reads a file into a Playlist, an expand appends tracks
 * from resource string arrays to the last playlist, and a save writes the last playlist to a file.
 * The latest playlist sits in a static field shared by all instances, and each status change is
 * written to shared preferences so that static helpers can query it without an instance.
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

public class Audioplayer_1586098281_2b1681d875_PlaylistManager
        extends IntentService {
    /**
     * Worker-thread objects that onStartCommand and onDestroy reach from the main thread to
     * cancel, hence volatile; loader is also reused as the writer during a save.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent in onStartCommand; onHandleIntent checks it after a load and
     * before an expansion starts.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static so it outlives a single service instance; loads, expansions and setCurrentPlaylist
     * replace it, and expand and save read it as their input.
     */
    private static Playlist lastPlaylist;
    /**
     * In-memory copy of the last status; setStatus keeps it in step with the persisted value, and
     * broadcasts read its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private static final String ACTION_PREFIX = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098281_2b1681d875.PlaylistManager.";
    private static final String BROADCAST_ERROR = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098281_2b1681d875.PlaylistManager.broadcast.ERROR";
    private static final String PLAYLIST_EXPANDED_BROADCAST = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098281_2b1681d875.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_LOADED_BROADCAST = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098281_2b1681d875.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098281_2b1681d875.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED_BROADCAST = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098281_2b1681d875.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_LOAD = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098281_2b1681d875.PlaylistManager.action.LOAD";
    private static final String ACTION_CANCEL = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098281_2b1681d875.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098281_2b1681d875.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098281_2b1681d875.PlaylistManager.action.SAVE";
    private static final String EXTRA_FILES_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID= "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MS= "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_STATUS = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000; used as the max age when a load intent carries
     * no max-age extra.
     */
    private static final long ONE_DAY_MILLISECS = 86400000;
    private static final String SHARED_PREFS = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098281_2b1681d875.PlaylistManager";
    private static final String SHARED_PREFS_STATUS = "STATUS";

    public Audioplayer_1586098281_2b1681d875_PlaylistManager() {
        super("Audioplayer_1586098281_2b1681d875_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so a load started from this
     * intent accepts the file however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1586098281_2b1681d875_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MS, 0L);
        return result;
    }

    /**
     * Returns the playlist only when the file loads without being cancelled or failing and passes
     * the age test; every other outcome returns null and leaves the reason in status for the
     * caller's broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist result = null;

        loader = new Playlist.PlaylistFile();

        if (loader != null) {
            try {
                // Read before load so that time spent loading does not count toward the file's
                // age.
                long nowMilliSecs = System.currentTimeMillis();
                loader.load(this, filename);

                // Only get the playlist if loading wasn't cancelled or stopped.
                if (! (loader.isCancelled() || loader.hasFailed())) {
                    // Example: now 100,000,000 and timestamp 20,000,000 give an age of 80,000,000,
                    // under the one-day limit, so the file is FRESH; a timestamp later than now
                    // gives a negative age and is treated as STALE, as is any age over a positive
                    // limit.
                    long fileAgeMilliSecs = nowMilliSecs - loader.timestamp;
                    if (maxAgeMilliSecs <= 0L || (!(fileAgeMilliSecs < 0 || fileAgeMilliSecs > maxAgeMilliSecs))) {
                        result = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // Hand the loaded playlist to the AudioService.
                        AudioService.onPlaylistLoaded(result);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    // A failed load gets ERROR_LOADING; one that was only cancelled sets nothing
                    // here, so status stays LOADING until onHandleIntent reports the cancellation.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to give NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the persisted status, so it works from any component without a running instance; with
     * no stored value it gives UNKNOWN. valueOf throws IllegalArgumentException if the stored text
     * is not a PlaylistStatus constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences storedPrefs = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);

        if (storedPrefs != null && storedPrefs.contains(SHARED_PREFS_STATUS)) {
            result = PlaylistStatus.valueOf(storedPrefs.getString(SHARED_PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return lastPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so both report busy while an
     * expansion runs.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set up once per instance because every broadcast from onHandleIntent and its helpers
        // goes through this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // If we're shutting down while still loading the playlist then cancel the loading unless we're
        // in the process of saving it.
        if (status != PlaylistStatus.SAVING) {
            // While SAVING, loader holds the PlaylistFile built for the save, so its state is left
            // alone; the expander below is cancelled regardless of status.
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistFile.LoadState.CANCELLED;
            }
        }

        // If we're shutting down while still expanding the playlist then cancel the expansion.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order, so a SAVE
     * queued after an EXPAND finds the expanded playlist in lastPlaylist.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        Playlist expandedPlaylist = null;
        String playlistFilename;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // With no max-age extra the limit is one day; createLoadIntent always sets 0,
                // which disables the check.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MS, ONE_DAY_MILLISECS);
                if (playlistFilename != null && !"".equals(playlistFilename)) {
                    playlist = loadPlaylist(playlistFilename, maxAgeMilliSecs);

                    // Cancellation wins over any result: even a playlist that loaded is dropped
                    // when the flag or either worker object reports cancelled.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast is sent so that receivers calling
                            // getCurrentPlaylist see the new playlist.
                            lastPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Usually the STALE, NOT_FOUND or ERROR_LOADING status that loadPlaylist
                        // set, which tells receivers why nothing loaded.
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Reached for a null or empty filename; nothing is read.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                playlist = lastPlaylist;
                if (playlist != null) {
                    // Kept so that error broadcasts name the playlist that was to be expanded.
                    String lastPlaylistId = playlist.id;
                    // Each array id defaults to 0 when its extra is missing, and getStringArray
                    // throws Resources.NotFoundException for an id it cannot find.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes this test, since "".equals(null) is false;
                    // savePlaylist then rejects the null and reports ERROR_SAVING.
                    Boolean saveAfterExpanding = (!"".equals(playlistFilename))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Only a cancel that arrived before this point is caught here; a later one
                    // reaches the expander through onStartCommand and is checked after the build.
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {

                            // The same Resources instance is used for all arrays.
                            Resources res = getResources();
                            if (res != null) {

                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                                if (expander != null) {
                                    String[] newFilenames = res.getStringArray(filesResId);
                                    String[] newTitles = res.getStringArray(titlesResId);
                                    String[] newDescriptions = res.getStringArray(descriptionsResId);
                                    String[] newTrackTypes = res.getStringArray(trackTypesResId);
                                    // The new expander starts from the current playlist's four
                                    // arrays, and the resource arrays are then passed to addTracks
                                    // on top of them.
                                    expander.files = playlist.files;
                                    expander.descriptions = playlist.descriptions;
                                    expander.titles = playlist.titles;
                                    expander.trackTypes = playlist.trackTypes;
                                    expandedPlaylist = expander.addTracks(newFilenames, newTitles, newDescriptions, newTrackTypes).build();
                                }
                            }
                        }
                    }

                    // A null expander means expansion never started, and it then falls to
                    // ERROR_EXPANDING.
                    if (expander == null || !expander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // Notify the AudioService with the expanded playlist.
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            if (expandedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast so that receivers and a later SAVE
                                // use the expanded playlist.
                                lastPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }

                            // Saving comes after the EXPANDED broadcast, so listeners hear of the
                            // expansion before any SAVED or error broadcast from the save.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, playlistFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, lastPlaylistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, lastPlaylistId);
                    }
                } else {
                    // No playlist has been loaded yet, so there is nothing to expand and no id to
                    // report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                playlist = lastPlaylist;
                playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist rechecks the playlist and the filename and reports ERROR_SAVING
                // when either is missing.
                savePlaylist(playlist, playlistFilename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    /**
     * Callers set status first, since the broadcast carries status.name(); a null filename or id
     * is simply left out of the extras.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The PlaylistFile for the save goes into the shared loader field, which onDestroy leaves
     * alone while status is SAVING. Status moves to SAVING, then to SAVED or ERROR_SAVING, and
     * each end state is followed by its own broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistFile(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED_BROADCAST);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Every status change goes through here, keeping the field and the stored copy in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(SHARED_PREFS_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences storedPrefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        if (storedPrefs != null) {
            SharedPreferences.Editor editor = storedPrefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the new value is saved
                // before the broadcast that follows it, and getStatus called from a receiver reads
                // it.
                editor.commit();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                // Tell a running load to cancel.
                if (loader != null) {
                    // Stops the running load by setting its state directly, the same way onDestroy
                    // does.
                    loader.state = Playlist.PlaylistFile.LoadState.CANCELLED;
                }

                // Tell a running expansion to cancel.
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf then destroys the service, and onDestroy repeats the cancellation
                // checks.
                stopSelf();
            }
        }
        // super queues the intent, CANCEL included, for onHandleIntent, where CANCEL does nothing
        // further.
        return super.onStartCommand(intent, flags, startId);
    }
}
