/*
 * Runs playlist work on a background worker thread: it loads a saved playlist file with an
 * optional age limit, expands the current playlist with tracks read from string-array resources,
 * and saves a playlist to a file. Requests arrive as Intents that onHandleIntent handles one at a
 * time, while a cancel request is caught earlier in onStartCommand on the main thread and sets
 * flags that the worker checks after each step. Each status change is written to private shared
 * preferences, so static helpers such as isLoading can query progress from any context. Results go
 * out as local broadcasts, and the loaded or expanded playlist is kept in a static field shared by
 * all instances.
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

public class Audioplayer_1586099423_5cf01f4c7a_PlaylistManager extends IntentService {

   /**
    * Shared by every instance. A successful load or expansion replaces it, and save and expand
    * requests read it.
    */
   private static Playlist currentPlaylist = null;
   /**
    * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
    * the main thread to cancel it.
    */
   private volatile Playlist.PlaylistExpander expander;
   private LocalBroadcastManager localBroadcastManager;
   private volatile Playlist.PlaylistFile playlistStore;

   // Last status set by this service; it is also stored in the shared preferences.
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Set only by a cancel request in onStartCommand and never cleared, so it stays set for the
    * rest of this instance's life.
    */
   private volatile boolean cancelled;

   /**
    * Each action is the shared prefix followed by a suffix.
    */
   public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
   public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
   public static final String ACTION_LOAD   = getActionPrefix() + "action.LOAD";
   public static final String ACTION_SAVE   = getActionPrefix() + "action.SAVE";

   /**
    * Sent through the local broadcast manager with CATEGORY_DEFAULT.
    */
   public static final String BROADCAST_ERROR           = getActionPrefix() + "broadcast.ERROR";
   public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
   public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
   public static final String BROADCAST_PLAYLIST_SAVED  = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
   public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

   /**
    * Name of the preferences file that holds the status under the key STATUS.
    */
   public static final String SHARED_PREFS_NAME = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099423_5cf01f4c7a.PlaylistManager";

   /**
    * The resource id extras are read with a default of 0 when they are absent.
    */
   public static final String EXTRA_DESCRIPTION_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra" +
      ".DESCRIPTIONS_RES_ID";
   public static final String EXTRA_FILENAME = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra" +
      ".FILENAME";
   public static final String EXTRA_MAX_AGE_MILLISECS = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra" +
      ".MAX_AGE_MILLISECS";
   public static final String EXTRA_FILES_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra" +
      ".FILES_RES_ID";
   public static final String EXTRA_PLAYLIST_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra" +
      ".PLAYLIST_ID";
   public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra" +
      ".SAVE_AFTER_EXPANDING";
   public static final String EXTRA_STATUS   = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.STATUS";
   public static final String EXTRA_TITLES_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra" +
      ".TITLES_RES_ID";
   public static final String EXTRA_TRACK_TYPES_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra" +
      ".TRACK_TYPES_RES_ID";

   // An IntentService must always have a constructor that calls the super constructor.
   // The string supplied is used to name the worker thread, which is important only for
   // debugging.

   public Audioplayer_1586099423_5cf01f4c7a_PlaylistManager() {
      super("Audioplayer_1586099423_5cf01f4c7a_PlaylistManager");
   }

   /**
    * Puts an age limit of 0, which loadPlaylist treats as no limit. Without this extra,
    * onHandleIntent would fall back to 24 hours.
    */
   static Intent createLoadIntent(Context context, String filename) {
      Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586099423_5cf01f4c7a_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // NOTE: 0 means no age limit
      return intent;
   }

   /**
    * Returns null unless the file loads without failure and is young enough. Each outcome is
    * recorded through setStatus, and the caller builds its broadcasts from that status.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMillis) {
      Playlist playlist = null;
      playlistStore = new Playlist.PlaylistFile();
      if(playlistStore == null) {
         return playlist;
      }

      try {
         // The time is taken before reading, so the time spent loading is not counted toward the
         // age.
         long currentTimeMillis = System.currentTimeMillis();
         playlistStore.load(this, filename);
         // If the file reports cancellation and no failure, no status is set here, and the status
         // stays as the caller left it.
         if(!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
            long playlistAge = currentTimeMillis - playlistStore.timestamp;
            // Example: with a 24-hour limit of 86,400,000 ms and a file written 2 hours ago, the
            // age is 7,200,000 ms and the playlist is FRESH. A timestamp in the future gives a
            // negative age, which is STALE.
            if(maxAgeMillis <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillis)) {
               playlist = playlistStore.toPlaylist(this);
               setStatus(PlaylistStatus.FRESH);
               AudioService.onPlaylistLoaded(playlist);
            }
            else {
               setStatus(PlaylistStatus.STALE);
            }
         }
         else if(playlistStore.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      catch(FileNotFoundException e) {
         setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch(IOException e) {
         e.printStackTrace();
         setStatus(PlaylistStatus.ERROR_LOADING);
      }

      return playlist;
   }

   /**
    * Returns UNKNOWN when nothing is stored. Otherwise it parses the stored enum name, and valueOf
    * throws IllegalArgumentException for text that is not a constant name.
    */
   static PlaylistStatus readStatus(ContextWrapper context) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
      if(pref != null && pref.contains("STATUS")) {
         status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
      return status;
   }

   public static String getActionPrefix() {
      return "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099423_5cf01f4c7a.PlaylistManager.";
   }

   static void setCurrentPlaylist(Playlist playlist) {
      Audioplayer_1586099423_5cf01f4c7a_PlaylistManager.currentPlaylist = playlist;
   }

   /**
    * A null playlist, or a null or empty filename, is reported as ERROR_SAVING without touching
    * the store. On success, the status moves from SAVING to SAVED and a saved broadcast follows.
    */
   private void savePlaylist(Playlist playlist, String filename) {
      if(playlist == null || filename == null || "".equals(filename)) {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
         return;
      }

      setStatus(PlaylistStatus.SAVING);
      playlistStore = new Playlist.PlaylistFile(playlist);
      if(playlistStore == null) {
         return;
      }
      try {
         playlistStore.save(this, filename);
         setStatus(PlaylistStatus.SAVED);
         broadcastPlaylistSaved(filename);
      }
      catch(IOException e) {
         e.printStackTrace();
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      }

   }

   /**
    * commit writes synchronously, so readStatus in any context sees the new value as soon as this
    * returns.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;
      saveStatus("STATUS", status);
   }

   private void broadcastPlaylistSaved(String filename) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      localBroadcastManager.sendBroadcast(intent);
   }

   private void saveStatus(String key, PlaylistStatus status) {
      SharedPreferences pref = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
      if(pref != null) {
         SharedPreferences.Editor editor = pref.edit();
         if(editor != null) {
            editor.putString(key, status.name());
            editor.commit();
         }
      }
   }

   /**
    * Sends the current value of the status field, so callers must call setStatus before this to
    * report the right reason.
    */
   private void broadcastError(String filename, String playlistId) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_STATUS, status.name());
      if(filename != null) {
         intent.putExtra(EXTRA_FILENAME, filename);
      }
      if(playlistId != null) {
         intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      localBroadcastManager.sendBroadcast(intent);
   }

   static Playlist getCurrentPlaylist() {
      return currentPlaylist;
   }

   static boolean isExpanding(ContextWrapper context) {
      return (readStatus(context) == PlaylistStatus.EXPANDING);
   }

   /**
    * EXPANDING counts as loading here.
    */
   static boolean isLoading(ContextWrapper context) {
      PlaylistStatus status = readStatus(context);
      return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
   }

   /**
    * EXPANDING counts as saving as well.
    */
   static boolean isSaving(ContextWrapper context) {
      PlaylistStatus status = readStatus(context);
      return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      localBroadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy() {
      // A store that is saving is left alone so that a write in progress is not marked cancelled.
      if(status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
         playlistStore.state = Playlist.PlaylistFile.LoadState.CANCELLED;
      }
      if(expander != null) {
         if(expander.isPending() || expander.isRunning()) {
            expander.cancel();
         }
      }
      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if(intent == null) {
         return;
      }

      final String action = intent.getAction();
      if(ACTION_LOAD.equals(action)) {
         setStatus(PlaylistStatus.LOADING);
         final String filename = intent.getStringExtra(EXTRA_FILENAME);
         // When the extra is absent, the limit is 24 * 60 * 60 * 1000 = 86,400,000 ms.
         final long   maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
         if(filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
         }
         else {
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // Cancellation wins over any result: even a loaded playlist is dropped, and
            // CANCELLED_LOADING is reported.
            if(cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
               (expander != null && expander.isCancelled())) {
               setStatus(PlaylistStatus.CANCELLED_LOADING);
               broadcastError(filename, null);
               return;
            }
            else if(playlist != null) {
               if(playlist != null) {
                  Intent loadedIntent = new Intent();
                  loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                  loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  // The playlist is stored before the broadcast so that receivers calling
                  // getCurrentPlaylist see it.
                  Audioplayer_1586099423_5cf01f4c7a_PlaylistManager.currentPlaylist = playlist;
                  loadedIntent.putExtra(EXTRA_FILENAME, filename);
                  loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                  localBroadcastManager.sendBroadcast(loadedIntent);
               }
            }
            else {
               Intent notLoadedIntent = new Intent();
               notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
               notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
               // Carries the reason set by loadPlaylist, such as STALE or NOT_FOUND.
               notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
               notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
               localBroadcastManager.sendBroadcast(notLoadedIntent);
            }
         }
      }
      else if(ACTION_EXPAND.equals(action)) {
         setStatus(PlaylistStatus.EXPANDING);
         Playlist playlist = Audioplayer_1586099423_5cf01f4c7a_PlaylistManager.currentPlaylist;
         if(playlist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
         }
         String currentPlaylistId = playlist.id;
         int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
         int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
         int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTION_RES_ID, 0);
         int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
         String filename = intent.getStringExtra(EXTRA_FILENAME);
         // Needs both the extra and a filename other than the empty string. A null filename still
         // passes this test, and savePlaylist then reports ERROR_SAVING.
         boolean saveAfterExpanding = (!"".equals(filename) &&
            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

         Playlist expandedPlaylist = null;
         // Checks for an earlier cancel before any resources are read.
         if(cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylistId);
            return;
         }
         else {
            if(playlist != null) {
               Resources res = getResources();
               if(res != null) {
                  // Kept in a field so that a cancel on the main thread can reach it while tracks
                  // are being added.
                  expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                  if(expander != null) {
                     String[] files = res.getStringArray(filesResId);
                     String[] titles = res.getStringArray(titlesResId);
                     String[] descriptions = res.getStringArray(descriptionsResId);
                     String[] trackTypes = res.getStringArray(trackTypesResId);
                     expander.artist = playlist.artist;
                     expander.album = playlist.album;
                     expander.genre = playlist.genre;
                     expander.artwork = playlist.artwork;
                     // The artist, album, genre and artwork are copied from the current playlist,
                     // and the tracks come from the four resource arrays.
                     expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                  }
                  else {
                     expandedPlaylist = null;
                  }
               }
               else {
                  expandedPlaylist = null;
               }
            }
         }
         // Checked again after building, since a cancel may have arrived while the expander ran.
         if((expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylistId);
            return;
         }
         else if(expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if(expandedPlaylist != null) {
               Intent expandedIntent = new Intent();
               expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
               expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
               // Replacing the current playlist means a later save request writes the expanded
               // version.
               Audioplayer_1586099423_5cf01f4c7a_PlaylistManager.currentPlaylist = expandedPlaylist;
               expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
               localBroadcastManager.sendBroadcast(expandedIntent);
            }
            if(saveAfterExpanding) {
               savePlaylist(expandedPlaylist, filename);
            }
         }
         else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, currentPlaylistId);
         }
      }
      else if(ACTION_SAVE.equals(action)) {
         // With no current playlist, savePlaylist turns this status into ERROR_SAVING at once.
         setStatus(PlaylistStatus.SAVING);
         String filename = intent.getStringExtra(EXTRA_FILENAME);
         savePlaylist(currentPlaylist, filename);
      }
      else if(ACTION_CANCEL.equals(action)) {
         // cancelling is handled in onStartCommand
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if(intent != null) {
         String action = intent.getAction();
         // Runs on the main thread, so it can flag work that the worker thread is already doing.
         // stopSelf ends the service once the flags are set.
         if(ACTION_CANCEL.equals(action)) {
            cancelled = true;
            if (playlistStore != null) {
               playlistStore.state = Playlist.PlaylistFile.LoadState.CANCELLED;
            }
            if(expander != null) {
               expander.cancel();
            }
            this.stopSelf();
         }
      }

      // The base class queues the intent for the worker thread, which does nothing further for a
      // cancel action.
      return super.onStartCommand(intent, flags, startId);
   }
}
