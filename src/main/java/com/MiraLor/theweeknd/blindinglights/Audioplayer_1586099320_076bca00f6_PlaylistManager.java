/*
 * Runs playlist load, expand and save requests one at a time on the worker thread of an
 * IntentService and reports each outcome as a local broadcast. Progress is kept as a
 * PlaylistStatus in a field and in private SharedPreferences, so the static is* helpers can poll
 * it without a service instance. A loaded or expanded playlist is kept in a static field shared
 * across service instances: expanding reads it, builds tracks from string-array resources and can
 * save the result. This means a load or setCurrentPlaylist must come before an expand or save.
 * Cancel requests are acted on in onStartCommand, on the main thread, through flags and states
 * that the worker checks after loading or expanding.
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
 * An {@link IntentService} subclass for loading, expanding and saving the current
 * playlist in a background thread.
 *
 */
public class Audioplayer_1586099320_076bca00f6_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names are built on this prefix, which getActionPrefix exposes to
     * callers. Extra keys use their own separate prefix.
     */
    private static final String ACTION_PREFIX= 
            "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099320_076bca00f6.PlaylistManager.";

    private static final String ACTION_NAME_PREFIX=
            ACTION_PREFIX + "action.";
    private static final String ACTION_LOAD= ACTION_NAME_PREFIX + "LOAD";
    private static final String ACTION_EXPAND =
            ACTION_NAME_PREFIX + "EXPAND";
    private static final String ACTION_SAVE= ACTION_NAME_PREFIX + "SAVE";
    private static final String ACTION_CANCEL= ACTION_NAME_PREFIX + "CANCEL";
    static final String EXTRA_PREFIX= "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.";

    private static final String EXTRA_FILENAME =
            EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS=
            EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING= EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID= EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID=
            EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID= EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID=
            EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS= EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID= EXTRA_PREFIX + "PLAYLIST_ID";


    private static final String BROADCAST_PREFIX= ACTION_PREFIX + "broadcast.";
    static final String BROADCAST_PLAYLIST_LOADED= BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED=
            BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED= BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED=
            BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String BROADCAST_ERROR= BROADCAST_PREFIX + "ERROR";

    private static final String PREFS_NAME=
            "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099320_076bca00f6.PlaylistManager";
    /**
     * Key of the status entry inside the PREFS_NAME preferences file; setStatus writes it and
     * readStatus reads it.
     */
    private static final String STATUS= "STATUS";

    
    /**
     * Written on the worker thread and read or changed from onStartCommand and onDestroy on the
     * main thread, hence volatile. Holds the saver during a save, not only the loader.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel request and checked by the load and expand branches.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written by setStatus; broadcastError and the not-loaded
     * broadcast send its name.
     */
    private volatile PlaylistStatus status= PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static so the playlist outlives the service instance, which stops once its queue is empty.
     */
    private static Playlist currentPlaylist;
    
    public Audioplayer_1586099320_076bca00f6_PlaylistManager() {
        super("Audioplayer_1586099320_076bca00f6_PlaylistManager");
    }

    public static String getActionPrefix() 
     { return ACTION_PREFIX; }
    
    /**
     * Creates an intent that makes this service load the playlist from
     * the given file.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename)
    {
      // Explicit intent aimed at this service, with the load action as its action.
      Intent intent= new Intent(ACTION_LOAD, null, context, Audioplayer_1586099320_076bca00f6_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      // Zero means do not time out
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return intent;
    }

    /**
     * Returns the playlist only when loading finished uncancelled, without failure, and the file
     * is fresh enough; otherwise returns null with the status set to STALE, NOT_FOUND or
     * ERROR_LOADING (a cancel leaves the status as it was).
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist= null;
        this.loader= new Playlist.PlaylistFile();
        if (this.loader != null) {
            try {
                // The time is taken before loading, so the age counts from the start of the load.
                // For example, a timestamp of 1000, now of 5000 and a max age of 3000 give an age
                // of 4000, which leads to STALE.
                long now= System.currentTimeMillis();
                this.loader.load(this, filename);
                if (!this.loader.isCancelled() &&
                        !this.loader.hasFailed()) {
                    long age= now - loader.timestamp;
                    // A negative age, meaning a file timestamp in the future, is also treated as
                    // stale unless the age check is turned off.
                    if (maxAgeMillis <= 0 ||
                            (age >= 0 && age <= maxAgeMillis)) {
                        playlist= this.loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends
                        // BROADCAST_PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // Playlist is not fresh
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (this.loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }
        return playlist;
    }
    
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status= PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences= 
        		contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && 
                sharedPreferences.contains(STATUS)) {
            // The stored string is always an enum name() written by saveStatus. Enum.valueOf
            // throws IllegalArgumentException for any other value.
            status= PlaylistStatus.valueOf(sharedPreferences.getString(
                    STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) 
      { currentPlaylist= playlist; }
    
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails before any file work, and is reported
        // with status ERROR_SAVING.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is replaced by the saver so that cancel and onDestroy act on the
            // current job. onDestroy leaves it running while the status is SAVING.
            this.loader= new Playlist.PlaylistFile(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Field and preferences are updated together, so the broadcasts and the static is* helpers see
     * the same status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status= status;
        saveStatus(STATUS, status);
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent intent= new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }
    
    private void saveStatus(String key,
            PlaylistStatus value) {
        SharedPreferences sharedPreferences= 
        		this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor= sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the persisted status is current once setStatus
                // returns.
                editor.commit();
            }
        }
    }
    
    /**
     * Reads this.status, so every caller sets the failure status first. Null filename or
     * playlistId extras are left out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent= new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() 
    {
      return currentPlaylist; 
    }
    
    /**
     * The is* helpers read only the persisted status. They work from any context, but after a
     * process death they show whatever status was last committed.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status= readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status= readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status= readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager= LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not cancelled here, so the saver's state is left as it is. The
        // expander below is cancelled whatever the status.
        if (status != 
                PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isPending() || 
                    this.loader.isRunning()))
                this.loader.state= Playlist.PlaylistFile.LoadState.CANCELLED;
        }
        if (this.expander != null && 
                (this.expander.isPending() || 
                this.expander.isRunning())) 
          this.expander.cancel();
        
        super.onDestroy();
    }

    /**
     * Handles the load, expand and save actions on the worker thread.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) 
    {
      String action= null;
      String filename= null;
      Playlist playlist= null;
      Intent broadcast= null;
      int titlesResId= 0;
      int filesResId= 0;
      int descriptionsResId= 0;
      int trackTypesResId= 0;
      boolean saveAfterExpanding= false;
      String[] tracks= null;
      String[] titles= null;
      String[] descriptions= null;
      String[] trackTypes= null;

      if (intent != null) 
      {
        action= intent.getAction();
        
        if (ACTION_LOAD.equals(action)) 
        {
          setStatus(PlaylistStatus.LOADING);
        	filename= intent.getStringExtra(EXTRA_FILENAME);
        	long maxAgeMillis= 
            intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
          // An empty or missing name is rejected before loadPlaylist, with status ERROR_LOADING.
          if (filename == null || "".equals(filename)) 
          {
            // Invalid playlist file name
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
            return;
          }
          playlist= loadPlaylist(filename, maxAgeMillis);

          // Cancellation is checked before the null result, so a cancelled load is sent as
          // BROADCAST_ERROR with CANCELLED_LOADING rather than as PLAYLIST_NOT_LOADED.
          if (cancelled || (this.loader != null && this.loader.isCancelled()) ||
                            (this.expander != null && this.expander.isCancelled())) 
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
          }

          if (playlist == null) 
          {
            // Loading playlist failed
            broadcast= new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The status here is the one loadPlaylist left behind: STALE, NOT_FOUND or
            // ERROR_LOADING.
            broadcast.putExtra(EXTRA_STATUS, this.status.name());
            broadcast.putExtra(EXTRA_FILENAME, filename);
            this.broadcastManager.sendBroadcast(broadcast);
            return;

          } 
          else 
          {
            if (playlist != null) 
            {
              broadcast= new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // The playlist is stored before the broadcast, so receivers that call
                // getCurrentPlaylist see the new one.
                currentPlaylist= playlist;
              broadcast.putExtra(EXTRA_FILENAME, filename);
              broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              this.broadcastManager.sendBroadcast(broadcast);
            }
            return;
          }
        }
        else if (ACTION_EXPAND.equals(action)) 
        {
          setStatus(PlaylistStatus.EXPANDING);
          playlist= currentPlaylist;
          if (playlist == null) 
          {
            // No playlist to create tracks from
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
          }
          // The id is captured now because playlist may be set to null later; the failure
          // broadcasts still need it.
          String playlistId= playlist.id;
          
          // Each id must name a string-array resource. Resources.getStringArray throws
          // Resources.NotFoundException otherwise, and also for the default of 0.
          filesResId= intent.getIntExtra(
              EXTRA_FILES_RES_ID, 0);
          titlesResId= 
            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          descriptionsResId= 
            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          trackTypesResId= 
            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          filename= intent.getStringExtra(EXTRA_FILENAME);
          
          // Saving afterwards needs the flag and a filename that is not empty. A null filename
          // passes this test, but savePlaylist then reports ERROR_SAVING.
          if (!"".equals(filename) && 
            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
            saveAfterExpanding=true;
          
          Resources resources= null;
          // A cancel that arrived before expansion starts stops it here, before any resources are
          // read.
          if (cancelled) 
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            playlist= null;
            return;
          }
          else if (playlist != null) 
          {
            resources= this.getResources();
            if (resources != null) 
            {
              this.expander= new Playlist.PlaylistExpander(
                  playlist.id, playlist.name);
              if (this.expander != null) 
              {
                tracks = 
                    resources.getStringArray(filesResId);
                titles = 
                    resources.getStringArray(titlesResId); 
                descriptions = 
                    resources.getStringArray(descriptionsResId);
                trackTypes= 
                    resources.getStringArray(trackTypesResId);
                // The playlist-level metadata is copied onto the expander so that the built
                // playlist keeps it.
                this.expander.artist= playlist.artist;
                this.expander.albumArt= playlist.albumArt;
                this.expander.album= playlist.album;
                this.expander.genre= playlist.genre;
                playlist= 
                    this.expander.addTracks(tracks, titles, descriptions, trackTypes).build();
              } 
              else
                playlist= null;
            } 
            else
              playlist= null;
          }        

          // A cancelled expander is checked first, so cancellation is reported as
          // CANCELLED_EXPANDING even when build returned a playlist.
          if (this.expander != null && this.expander.isCancelled()) 
          {
            // Creating tracks from playlist items cancelled
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          } 
          else if (playlist == null) 
          {
            // Creating tracks from playlist items failed
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
            return;
          } 
          else if (playlist != null) 
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the expanded playlist before the broadcast, and the static field
            // then swaps the unexpanded playlist for the expanded one.
            AudioService.onPlaylistExpanded(playlist);
            if (playlist != null) 
            {
              broadcast= new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist= playlist;
              broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              this.broadcastManager.sendBroadcast(broadcast); 
            }
          if (saveAfterExpanding)
          {
            // savePlaylist sets SAVING, then SAVED or ERROR_SAVING, and sends its own broadcast
            // after the EXPANDED one.
            savePlaylist(playlist, filename);
            return;
          }
          }
        }
        else if (ACTION_SAVE.equals(action)) 
        {
          // savePlaylist sets SAVING again on valid input. A null currentPlaylist or a bad
          // filename turns this into ERROR_SAVING.
          setStatus(PlaylistStatus.SAVING);
          filename= intent.getStringExtra(EXTRA_FILENAME);
          savePlaylist(currentPlaylist, filename);
        }
        else if (ACTION_CANCEL.equals(action)) 
        {
          // Cancelling is handled in onStartCommand
        }
      }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // reaches a load or expand that is already running on the worker thread.
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled= true;
                // Stop loading and/or expanding, then stop the service
                if (this.loader != null)
                    this.loader.state= Playlist.PlaylistFile.LoadState.CANCELLED;
                if (this.expander != null)
                    this.expander.cancel();
                // Asks the service to stop; onDestroy then cancels any loader or expander that is
                // still pending or running.
                stopSelf();
            }
        }
        // The superclass queues every intent, cancel included, for onHandleIntent. For a cancel
        // that is a no-op.
        return super.onStartCommand(intent, flags, startId);
    }
}
