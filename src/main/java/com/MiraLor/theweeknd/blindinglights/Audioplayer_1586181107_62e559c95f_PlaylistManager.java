/*
 * Loads, expands and saves a playlist on an IntentService worker thread, and reports each outcome
 * by local broadcast. onHandleIntent dispatches on the action. LOAD reads a file through
 * loadPlaylist and checks its age. EXPAND builds a larger playlist from string-array resources on
 * top of the static currentPlaylist. SAVE writes currentPlaylist through savePlaylist. Each status
 * change goes both into a volatile field and into shared preferences, so other components can poll
 * it through getStatus and the is... helpers. A CANCEL intent is handled on the main thread in
 * onStartCommand, which flags the running loader or expander; the worker checks those flags when
 * its call returns.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1586181107_62e559c95f_PlaylistManager extends IntentService 
{
    /**
     * Action and broadcast names are built from this prefix plus SERVICE_NAME. Extra names use
     * this prefix plus "PlaylistManager" instead.
     */
    private static final String PACKAGE_PREFIX = "com.MiraLor.theweeknd.blindinglights.";
    private static final String SERVICE_NAME = 
        "Audioplayer_1586181107_62e559c95f.PlaylistManager";
    
    public  static final String ACTION_LOAD   = 
        PACKAGE_PREFIX + SERVICE_NAME + ".action.LOAD";
    
    /**
     * EXPAND and SAVE are private, so only this class can build intents for them. Outside callers
     * get LOAD and CANCEL.
     */
    private static final String ACTION_EXPAND = 
        PACKAGE_PREFIX + SERVICE_NAME + ".action.EXPAND";
    
    private static final String ACTION_SAVE   = 
        PACKAGE_PREFIX + SERVICE_NAME + ".action.SAVE";
    
    public  static final String ACTION_CANCEL = 
        PACKAGE_PREFIX + SERVICE_NAME + ".action.CANCEL";
    
    /**
     * Receivers can match every result of this service by this prefix. Each broadcast also carries
     * CATEGORY_DEFAULT.
     */
    public  static final String BROADCAST_PREFIX = PACKAGE_PREFIX + SERVICE_NAME + ".broadcast.";
    
    public  static final String BROADCAST_NOT_LOADED =
        BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    
    public  static final String BROADCAST_LOADED     =
        BROADCAST_PREFIX + "PLAYLIST_LOADED";
    
    /**
     * Sent after a successful expansion with only EXTRA_PLAYLIST_ID, never the filename.
     */
    private static final String BROADCAST_EXPANDED   = 
        BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    
    public  static final String BROADCAST_SAVED      =
        BROADCAST_PREFIX + "PLAYLIST_SAVED";
    
    public  static final String BROADCAST_ERROR      =
        BROADCAST_PREFIX + "ERROR";
    
    public  static final String EXTRA_FILENAME    = 
        PACKAGE_PREFIX + "PlaylistManager.extra.FILENAME";
    
    private static final String EXTRA_FILES_RES_ID = 
        PACKAGE_PREFIX + "PlaylistManager.extra.FILES_RES_ID";
    /**
     * A value of zero or less turns the age check in loadPlaylist off. LOAD intents without this
     * extra fall back to one day.
     */
    public  static final String EXTRA_MAX_AGE_MILLISECS = 
        PACKAGE_PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    private static final String EXTRA_TITLES_RES_ID = 
        PACKAGE_PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
    
    private static final String EXTRA_DESCRIPTIONS_RES_ID = 
        PACKAGE_PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    
    private static final String EXTRA_TRACK_TYPES_RES_ID = 
        PACKAGE_PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    /**
     * Ignored when EXTRA_FILENAME is the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = 
        PACKAGE_PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    public  static final String EXTRA_PLAYLIST_ID = 
        PACKAGE_PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
    
    public  static final String EXTRA_STATUS      = 
        PACKAGE_PREFIX + "PlaylistManager.extra.STATUS";
    
    /**
     * The status is kept in this preferences file under PREF_STATUS as the enum constant's name.
     */
    public  static final String PREFS_NAME        = 
        PACKAGE_PREFIX + "Audioplayer_1586181107_62e559c95f." + "PlaylistManager";
    
    public  static final String PREF_STATUS       = "STATUS";

    /**
     * Assigned in onCreate; every broadcast helper depends on it being set.
     */
    private LocalBroadcastManager broadcastManager;
    
    /**
     * These four fields are written on the worker thread and read on the main thread in
     * onStartCommand and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistFile loader;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Static, so it outlives each service instance. It is replaced only after a successful load or
     * expansion and is read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1586181107_62e559c95f_PlaylistManager() {
        // The name given to super names the IntentService worker thread.
        super("Audioplayer_1586181107_62e559c95f_" + "PlaylistManager");
    }
    
    /**
     * Returns the common prefix of the four action names, ending with a dot.
     */
    public static String getActionPrefix() {
        return PACKAGE_PREFIX + SERVICE_NAME + '.';
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A running or pending load is cancelled, but a save is not: savePlaylist also uses the
        // loader field, and status is SAVING while it writes.
        if (
                status != PlaylistStatus.SAVING &&
                loader != null && (loader.isRunning() || loader.isPending())
            )
        {
            loader.state = Playlist.PlaylistFile.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        String action, filename, playlistId;
        boolean saveAfterExpanding;
        int filesResId, titlesResId, descriptionsResId, trackTypesResId;
        Resources resources;
        
        if (intent != null) {
            action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before any check, so isLoadingOrExpanding reports true even
                // for a request that fails at once.
                setStatus(PlaylistStatus.LOADING);
                
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAgeMillisecs = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, 86400000L
                );
                
                // A null or empty filename fails before a loader is created. The error broadcast
                // then carries status ERROR_LOADING.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                
                // Cancellation wins over the result. Even if loadPlaylist returned a playlist, it
                // is dropped and currentPlaylist is kept.
                if (cancelled || 
                    (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) 
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (newPlaylist == null) {
                    // NOT_LOADED carries the status loadPlaylist left behind, such as NOT_FOUND,
                    // STALE or ERROR_LOADING, so receivers can tell why nothing was loaded.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                else {
                    if (newPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status here is already FRESH, set by loadPlaylist.
                        currentPlaylist = newPlaylist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Expansion needs a playlist already loaded or set through setCurrentPlaylist;
                // without one it reports ERROR_EXPANDING and returns.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;
                Playlist sourcePlaylist = currentPlaylist;
                
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                else
                    playlistId = sourcePlaylist.id;
                
                // All four ids must name string-array resources. Resources.getStringArray throws
                // Resources.NotFoundException for an unknown id, and 0 is the default here.
                filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: with no filename extra and the save flag true, this is true.
                // savePlaylist then rejects the null filename and reports ERROR_SAVING.
                saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // A cancel that arrived before the build starts is reported without touching
                // resources.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
                } else if (sourcePlaylist != null && 
                    ((resources = getResources()) != null))
                {
                    // The expander starts from the source id and name; the metadata copied below
                    // keeps the expanded playlist's header equal to the source.
                    expander = new Playlist.PlaylistExpander(
                        sourcePlaylist.id, sourcePlaylist.name
                    );

                    if (expander != null) {
                        String[] files, titles, descriptions, trackTypes;

                        files = resources.getStringArray(filesResId);
                        titles = resources.getStringArray(titlesResId);
                        descriptions = resources.getStringArray(
                            descriptionsResId
                        );
                        trackTypes = resources.getStringArray(
                            trackTypesResId
                        );

                        expander.description = sourcePlaylist.description;
                        expander.album = sourcePlaylist.album;
                        expander.artist = sourcePlaylist.artist;
                        expander.artwork = sourcePlaylist.artwork;

                        // The four arrays are handed over in this order.
                        newPlaylist = expander.addTracks(
                            files, titles, descriptions, trackTypes
                        ).build();
                    }
                }

                // A cancel that reached the expander during addTracks or build is reported as
                // CANCELLED_EXPANDING, whatever build returned.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (newPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else  {
                    setStatus(PlaylistStatus.EXPANDED);
                    
                    // The expanded playlist is passed here, before it becomes currentPlaylist.
                    AudioService.onPlaylistExpanded(newPlaylist);
                                        
                    if (newPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // The save runs after the broadcast, so status moves EXPANDED, then SAVING,
                    // then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding)
                        savePlaylist(newPlaylist, filename);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds now. A null playlist or a null or empty
                // filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, which is how a
        // cancel reaches work already running on the worker thread.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            
            if (loader != null)
                loader.state = Playlist.PlaylistFile.LoadState.CANCELLED;
            if (expander != null)
                expander.cancel();
            
            // stopSelf ends the service, and onDestroy then repeats the cancel on the loader and
            // expander if they are still running or pending.
            stopSelf();
        }
        
        // The CANCEL intent is still queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Creates an intent that makes this service load the given playlist file,
     * whatever its age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        // A maximum age of 0 turns the staleness check off, so any file that loads is accepted.
        return new Intent(
            ACTION_LOAD, null, context, 
            Audioplayer_1586181107_62e559c95f_PlaylistManager.class
        )
        .putExtra(EXTRA_FILENAME, filename)
        .putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    }
    
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        
        // The loader is stored in the field so onStartCommand and onDestroy can cancel it while
        // load runs.
        loader = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                // The time is taken before loading, so age is measured from the start of the
                // request.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                
                // A failure sets ERROR_LOADING. A cancellation leaves LOADING for onHandleIntent
                // to replace with CANCELLED_LOADING.
                if (loader.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                if (loader.isCancelled() || loader.hasFailed())
                    return null;
                
                long ageMillisecs = now - loader.timestamp;
                // Example: with the one-day default of 86,400,000 ms, a timestamp 90,000,000 ms
                // old is STALE. A timestamp later than now gives a negative age and is stale too.
                if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                
                result = loader.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told before onHandleIntent checks for a cancel, so it can
                // receive a playlist that is then not broadcast.
                AudioService.onPlaylistLoaded(result);
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return result;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            
            // The loader field now wraps the playlist being written, replacing the one left from
            // loading.
            loader = new Playlist.PlaylistFile(playlist);
            if (loader == null)
                return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // The return keeps a successful save off the error path below.
                return;
            } 
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // Reached for a null playlist, a null or empty filename, or an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned when no status was ever stored.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = 
            contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                // valueOf throws IllegalArgumentException if the stored string is not a
                // PlaylistStatus name.
                result = PlaylistStatus.valueOf(
                    prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name())
                );
            }
        }
        return result;
    }
    
    private void setStatus(PlaylistStatus status) {
        // The field feeds the EXTRA_STATUS of broadcasts, while the preference serves getStatus
        // callers outside this service.
        this.status = status;
        putStatus(PREF_STATUS, status);
    }
    
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit(); 
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously. That is acceptable because every caller of
                // setStatus runs inside onHandleIntent on the worker thread.
                editor.commit();
            }
        }
    }
    
    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent is the one set just before, which tells receivers which step failed or
        // was cancelled.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    static Playlist getCurrentPlaylist() {
        // Returns the playlist from the last successful load or expansion, or the one last passed
        // to setCurrentPlaylist.
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
        currentPlaylist = newCurrentPlaylist;
    }
    
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // This and the two helpers below read the persisted status, so they report the last value
        // written, which may be from a service instance that has already stopped.
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        
        return 
            status == PlaylistStatus.LOADING || 
            status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        
        return 
            status == PlaylistStatus.SAVING || 
            status == PlaylistStatus.EXPANDING;
    }
}
