/*
 * Runs playlist load, expand and save jobs on an IntentService worker thread and reports each
 * outcome to the rest of the app through local broadcasts. Each job writes its progress into a
 * volatile status field and into SharedPreferences through setStatus, so the static helpers can
 * read the status without a service instance. The most recent loaded or expanded playlist is kept
 * in a static field, which is where later expand and save requests get their input. Cancel intents
 * are handled in onStartCommand on the main thread. They flag the loader and the expander that the
 * worker thread may be using at that moment.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Intents sent to this service are handled one at a time, in order, by onHandleIntent.
 */
public class Audioplayer_1586098683_4689ae6f4f_PlaylistManager extends IntentService {
    /**
     * The loader and expander fields are volatile because onStartCommand and onDestroy read them
     * on the main thread while onHandleIntent replaces them on the worker thread. Each field keeps
     * whatever the most recent job created.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set on the main thread by a cancel intent and read by the worker thread before and after a
     * load or an expand.
     */
    private volatile boolean cancelled;
    /**
     * Holds the same value that setStatus persists. broadcastError and the not-loaded broadcast
     * read this copy.
     */
    private volatile PlaylistStatus status =
            PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it is shared by every instance of the service and is still there after the
     * service is destroyed and created again.
     */
    private static Playlist currentPlaylist;

    /**
     * Builds a load request whose maximum age is 0. loadPlaylist only checks staleness when the
     * age is above 0, so a file of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent loadIntent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1586098683_4689ae6f4f_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, fileName);
        loadIntent.putExtra(
                EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Returns the parsed playlist only when the load was neither cancelled nor failed and passed
     * the age check. In every other case it returns null, and the reason is left in the status for
     * the caller to put in its broadcast.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                // The clock is read before the load, so time spent loading does not count toward
                // the file's age.
                long nowMillis = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageMillis = (nowMillis - loader.timestamp);
                    // A negative age, meaning a timestamp in the future, also counts as stale.
                    // With the default limit of 86,400,000 ms, a file saved 90,000,000 ms earlier
                    // is STALE, so null is returned.
                    if (maxAgeMillis > 0 &&
                            (ageMillis < 0 || ageMillis > maxAgeMillis))
                        setStatus(
                                PlaylistStatus.STALE);
                    else {
                        playlist = loader.toPlaylist(this);
                        setStatus(
                                PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed())
                    setStatus(
                            PlaylistStatus.ERROR_LOADING);
            } catch (FileNotFoundException e) {
                setStatus(
                        PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(
                        PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status that the service last wrote to SharedPreferences. If no status has been
     * stored yet, it returns UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences(
                STORE_NAME, Context.MODE_PRIVATE);
        if ((settings != null) && settings.contains(KEY_STATUS)) {
            String statusString = settings.getString(
                    KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf needs the stored text to match the name of a PlaylistStatus constant
            // exactly. putStatus stores stat.name(), so the two match.
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Returns the same text as ACTION_PREFIX.
     */
    public static String getActionPrefix() {
        return "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098683_4689ae6f4f.PlaylistManager." ;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1586098683_4689ae6f4f_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Returns early only after a successful save and its saved broadcast. A null or empty file
     * name, a null playlist or an IOException all end in ERROR_SAVING and an error broadcast that
     * carries the file name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if ((playlist != null) && (fileName != null) &&
                !"".equals(fileName)) {

            setStatus(
                    PlaylistStatus.SAVING);
            // The loader field now refers to this save job. This is what lets onDestroy see the
            // SAVING status and leave it running.
            loader = new Playlist.PlaylistFile(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(
                            PlaylistStatus.SAVED);
                    broadcastSaved(fileName);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(
                PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * The in-memory field is updated before the value is stored, so a broadcast sent right after
     * this call carries the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(KEY_STATUS, status);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus stat) {
        SharedPreferences settings = getSharedPreferences(STORE_NAME,
                Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, stat.name());
                // commit writes the value synchronously, so another component that calls
                // readStatus after this returns will see the new status.
                editor.commit();
            }
        }
    }

    /**
     * The status extra holds the current status, so receivers can tell apart errors such as
     * NOT_FOUND, CANCELLED_LOADING or ERROR_SAVING. Extras are only added for arguments that are
     * not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null)
            intent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private static final String ACTION_PREFIX =
            "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098683_4689ae6f4f.PlaylistManager.";
    private static final String ACTION_LOAD =
            ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND =
            ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE =
            ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL =
            ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            ACTION_PREFIX + "broadcast.ERROR";
    /**
     * Extra keys use their own prefix, which differs from the action prefix.
     */
    private static final String EXTRA_PREFIX =
            "com.MiraLor.theweeknd.blindinglights.PlaylistManager.";
    private static final String EXTRA_FILENAME =
            EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS =
            EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID =
            EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /**
     * The name of the SharedPreferences file. The same name is used by putStatus and by
     * readStatus.
     */
    private static final String STORE_NAME =
            "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098683_4689ae6f4f.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. This limit applies only when a load intent has
     * no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS =
            24 /* hours */ * 60 /* mins */ * 60 /* secs */ * 1000;

    public Audioplayer_1586098683_4689ae6f4f_PlaylistManager() {
        super("Audioplayer_1586098683_4689ae6f4f_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) ==
                PlaylistStatus.EXPANDING);
    }

    /**
     * These checks read the persisted status. They show the last status the service recorded,
     * which stays there after the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) ||
                    (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) ||
                    (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast manager is created here, so a broadcast can only be sent after onCreate
        // has run.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A load is interrupted by setting the loader's state field. The check on SAVING leaves a
        // save job alone, because the loader field also holds the save job.
        if ((status != PlaylistStatus.SAVING) && (loader != null) &&
                (loader.isPending() || loader.isRunning()))
            // Interrupt synchronous load operation unless saving
            loader.state = Playlist.PlaylistFile.LoadState.CANCELLED;
        if ((expander != null) && (expander.isPending() ||
                    expander.isRunning()))
            // Interrupt track expansion
            expander.cancel();
        super.onDestroy();
    }

    // WARNING: This method runs synchronously on the service thread
    @Override
    protected void onHandleIntent (Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Status LOADING is stored before the file name is checked, so even a request with no
            // file name shows LOADING until the error status replaces it.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Load intents built without the max-age extra fall back to the one-day default.
                // createLoadIntent passes 0, which turns the age check off.
                long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                if ((fileName != null) && !"".equals(fileName)) {

                    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                    // Checks the service-wide flag, the loader, and the expander left over from
                    // any earlier expand job. If any of them shows cancellation, control falls
                    // through to broadcastError, and its status extra is CANCELLED_LOADING.
                    if (cancelled ||
                            ((loader != null) && loader.isCancelled() ||
                                    ((expander != null) &&
                                            expander.isCancelled())))
                        // Cancelled prior to load completion
                        setStatus(
                                PlaylistStatus.CANCELLED_LOADING);
                    else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent respIntent = new Intent();
                                respIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                respIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The loaded playlist becomes the input for later expand and save
                                // requests.
                                currentPlaylist = playlist;
                                respIntent.putExtra(EXTRA_FILENAME, fileName);
                                respIntent.putExtra(EXTRA_PLAYLIST_ID,
                                        playlist.id);
                                broadcastManager.sendBroadcast(respIntent);
                            }
                            return;
                        } else {
                            // Here the file was stale, missing, unreadable or failed to load. The
                            // status set inside loadPlaylist tells which of these happened.
                            Intent respIntent = new Intent();
                            respIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            respIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            respIntent.putExtra(EXTRA_STATUS, status.name());
                            respIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcastManager.sendBroadcast(respIntent);
                            return;
                        }
                    }
                } else setStatus(
                        PlaylistStatus.ERROR_LOADING);
                // Reached only when the file name is empty or missing, or when the load was
                // cancelled. Success and the not-loaded case return before this line.
                broadcastError(fileName, null);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                // The flag stays true unless expansion produces a playlist, and the two
                // cancellation branches return before the failure broadcast. For example, if there
                // is no current playlist, the result is ERROR_EXPANDING with a null playlist id.
                boolean failureBroadcast = true;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes the empty check, so saving then depends on the
                    // boolean extra alone. In that case savePlaylist rejects the null name and
                    // reports ERROR_SAVING.
                    boolean saveAfterExpanding =
                            (!"".equals(saveFileName)) &&
                                intent.getBooleanExtra(
                                        EXTRA_SAVE_AFTER_EXPANDING, false);
                    // The cancel flag is checked once before expansion starts. A cancel that
                    // arrives during expansion is caught later through expander.isCancelled.
                    if (cancelled) {
                        // Cancelled prior to expanding playlist
                        setStatus(
                                PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if ((playlist != null) && (getResources() != null)) {
                        // The expander is stored in the field before tracks are added, so a cancel
                        // on the main thread can reach it while it is running.
                        expander = new Playlist.PlaylistExpander(playlist.id,
                                playlist.name);
                        if (expander != null) {
                            // Each resource id falls back to 0 when its extra is missing. The four
                            // arrays hold track locations, titles, descriptions and types, and are
                            // passed to addTracks in that order.
                            String[] locationsArray =
                                    getResources().getStringArray(filesResId);
                            String[] titlesArray =
                                    getResources().getStringArray(titlesResId);
                            String[] descriptionsArray =
                                    getResources().getStringArray(
                                            descriptionsResId);
                            String[] trackTypesArray =
                                    getResources().getStringArray(
                                            trackTypesResId);
                            // Copies the playlist-level metadata, so the expanded playlist keeps
                            // the title, creator, annotation and image of its source.
                            expander.title = playlist.title;
                            expander.creator = playlist.creator;
                            expander.annotation = playlist.annotation;
                            expander.image = playlist.image;
                            expandedPlaylist = expander.addTracks(locationsArray,
                                    titlesArray, descriptionsArray,
                                    trackTypesArray).build();
                        }
                    }
                    // The expander is checked before the result, so a playlist that was built
                    // while a cancel arrived is reported as CANCELLED_EXPANDING and is not used.
                    if ((expander != null) && expander.isCancelled()) {
                        // Cancelled during track expansion
                        setStatus(
                                PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    else if (expandedPlaylist != null) {
                        // Track expansion was successful
                        failureBroadcast = false;
                        setStatus(
                                PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist before the expanded broadcast
                        // goes out and before any save starts.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent respIntent = new Intent();
                            respIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            respIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            respIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(respIntent);
                        }
                        // The save runs on the same worker thread, after the expanded broadcast.
                        // Its own status then replaces EXPANDED.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, saveFileName);
                    }
                }
                // This is reached whenever no expanded playlist was produced, including when there
                // was no current playlist.
                if (failureBroadcast) {
                    setStatus(
                            PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylist != null ?
                            currentPlaylist.id : null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored here, before savePlaylist checks its arguments.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // This runs on the main thread before the intent is queued, so a cancel takes effect
            // while an earlier job is still running in onHandleIntent.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    // Interrupt synchronous load operation
                    loader.state = Playlist.PlaylistFile.LoadState.CANCELLED;
                if (expander != null)
                    // Interrupt track expansion
                    expander.cancel();
                // Stop service, invoking onDestroy() where loader and
                // expander are cancelled, if appropriate
                stopSelf();
            }
        }
        // The cancel intent is also queued through super, and onHandleIntent takes no action for
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
