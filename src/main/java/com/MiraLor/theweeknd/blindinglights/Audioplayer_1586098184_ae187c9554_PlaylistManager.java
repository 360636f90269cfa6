/*
 * Runs playlist load, expand and save jobs as an IntentService, taking requests as action intents
 * and answering with local broadcasts. Each job records a PlaylistStatus both in a field and in
 * private shared preferences, so static helpers can report progress to callers that hold only a
 * Context. A successful load or expand replaces the static current playlist, which a later expand
 * or save then reads, so those need an earlier load or a setCurrentPlaylist call. A cancel intent
 * is caught in onStartCommand on the main thread and flags the loader or expander that the worker
 * thread checks.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService hands each intent to onHandleIntent on one worker thread, one at a time, while
 * onStartCommand and onDestroy run on the main thread; the volatile fields below are what the two
 * threads share.
 */
public class Audioplayer_1586098184_ae187c9554_PlaylistManager extends IntentService {

   /**
    * Preference file holding only the STATUS entry, written by saveStatus and read by
    * readStoredStatus.
    */
   private static final String LOCAL_SHARED_PREFS_NAME =
      "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098184_ae187c9554.PlaylistManager";
   private static final String ACTION_PREFIX = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098184_ae187c9554.PlaylistManager.";
   private static final String BROADCAST_ACTION_PREFIX =
      ACTION_PREFIX + "broadcast.";

   public static final String EXTRA_PREFIX = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.";

   public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
   public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

   public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

   public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

   public static final String BROADCAST_PLAYLIST_LOADED =
      BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";

   public static final String BROADCAST_PLAYLIST_NOT_LOADED =
      BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";

   public static final String BROADCAST_PLAYLIST_SAVED =
      BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
   public static final String BROADCAST_PLAYLIST_EXPANDED =
      BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";

   public static final String BROADCAST_ERROR =
      BROADCAST_ACTION_PREFIX + "ERROR";

   public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

   public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

   public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

   public static final String EXTRA_MAX_AGE_MILLISECS =
      EXTRA_PREFIX + "MAX_AGE_MILLISECS";

   public static final String EXTRA_FILES_RES_ID =
      EXTRA_PREFIX + "FILES_RES_ID";
   public static final String EXTRA_TITLES_RES_ID =
      EXTRA_PREFIX + "TITLES_RES_ID";
   public static final String EXTRA_DESCRIPTIONS_RES_ID =
      EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
   public static final String EXTRA_TRACK_TYPES_RES_ID =
      EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

   public static final String EXTRA_SAVE_AFTER_EXPANDING =
      EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

   /**
    * 24 × 60 × 60 × 1000 = 86,400,000 ms; used only when a load intent carries no max-age extra.
    */
   public static final long DEFAULT_MAX_AGE_MILLISECS =
      24L * 60L * 60L * 1000L; // 24 hours

   private static final String STATUS_KEY = "STATUS";

   /**
    * Replaced by each load or save and kept afterwards, so onStartCommand and onDestroy can mark
    * the latest one cancelled from the main thread.
    */
   private volatile Playlist.PlaylistFile playlistFile;

   /**
    * Static so it outlives a single service instance; loads and expands replace it, while expand
    * and save read it.
    */
   private static Playlist currentPlaylist = null;

   /**
    * Mirrors the last value written to preferences; broadcastError and the not-loaded broadcast
    * send its name.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   private volatile Playlist.PlaylistExpander playlistExpander;
   /**
    * Only ever set to true, by a cancel intent; onHandleIntent checks it after loading and before
    * expanding.
    */
   private volatile boolean cancelled;
   private LocalBroadcastManager localBroadcaster;

   /**
    * Passes 0 as the max age, which loadPlaylist treats as no limit, so a file with any timestamp
    * is accepted.
    */
   static Intent createLoadIntent(
      @NonNull Context context, @NonNull String filename) {

      Intent intent = new Intent(
         ACTION_LOAD, null, context, Audioplayer_1586098184_ae187c9554_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Any age

      return intent;
   }

   public Audioplayer_1586098184_ae187c9554_PlaylistManager() {

      super("Audioplayer_1586098184_ae187c9554_PlaylistManager");
   }

   /**
    * Returns a Playlist only when the file loads, is neither cancelled nor failed, and is young
    * enough; the other paths return null and leave the reason in status, which onHandleIntent
    * sends in the not-loaded broadcast.
    */
   private Playlist loadPlaylist(
      @NonNull String filename, long maxAgeMillisecs) {

      Playlist playlist = null;
      boolean okayToLoad;

      playlistFile = new Playlist.PlaylistFile();

      try {
         if (playlistFile != null) {
            // Taken before load, so age is measured from when loading began, not when it ended.
            long now = System.currentTimeMillis();

            playlistFile.load(this, filename);

            // A cancelled load sets no status here; onHandleIntent sees the cancellation and
            // records CANCELLED_LOADING.
            if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
               long diff = now - playlistFile.timestamp;

               // Example with the 86,400,000 ms default: a file stamped 25 hours ago gives diff
               // 90,000,000, above the limit, so STALE; a stamp in the future gives a negative
               // diff and is also STALE; a max age of 0 or less skips both tests.
               okayToLoad = maxAgeMillisecs <= 0 ||
                  !(diff < 0 || diff > maxAgeMillisecs);

               if (okayToLoad) {
                  playlist = playlistFile.toPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);

                  // AudioService receives the playlist before this method returns, ahead of the
                  // loaded broadcast that onHandleIntent sends.
                  AudioService.onPlaylistLoaded(playlist);
               } else {
                  setStatus(PlaylistStatus.STALE);
               }
            } else if (playlistFile.hasFailed()) {
               setStatus(PlaylistStatus.ERROR_LOADING);
            }
         }
      } catch (FileNotFoundException ex) {
         setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ex) {
         ex.printStackTrace();
         setStatus(PlaylistStatus.ERROR_LOADING);
      }

      return playlist;
   }

   @NonNull
   static PlaylistStatus readStoredStatus(@NonNull ContextWrapper context) {
      PlaylistStatus statusValue = PlaylistStatus.UNKNOWN;

      SharedPreferences storedSharedPrefs =
         context.getSharedPreferences(LOCAL_SHARED_PREFS_NAME, Context.MODE_PRIVATE);

      if (storedSharedPrefs != null && storedSharedPrefs.contains(STATUS_KEY)) {
         String statusString = storedSharedPrefs.getString(STATUS_KEY,
            PlaylistStatus.UNKNOWN.name());

         statusValue = PlaylistStatus.valueOf(statusString);
      }

      return statusValue;
   }

   public static String getActionPrefix() {

      return ACTION_PREFIX;
   }
   /**
    * Lets another component install the playlist that a later expand or save intent will use.
    */
   static void setCurrentPlaylist(@NonNull Playlist playlist) {

      currentPlaylist = playlist;
   }

   /**
    * A null playlist, or a null or empty filename, falls through to ERROR_SAVING plus an error
    * broadcast; only a save that completes without IOException reports SAVED.
    */
   private void savePlaylist(@Nullable Playlist playlist,
      @Nullable String filename) {

      if (playlist        != null &&
      		filename    != null &&
      		!"".equals(filename)) {

         // Set before writing so isSavingOrExpanding reports true during the write, and so
         // onDestroy leaves this PlaylistFile uncancelled.
         setStatus(PlaylistStatus.SAVING);
         playlistFile = new Playlist.PlaylistFile(playlist);

         if (playlistFile == null) {
            return;
         }
         try {
            playlistFile.save(this, filename);

            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);

            // Returning here keeps the success path from reaching the error status below.
            return;
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      }

      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
   }
   /**
    * Each status change goes through here so the field and the stored copy read by the static
    * helpers stay equal.
    */
   private void setStatus(@NonNull PlaylistStatus status) {

      this.status = status;
      saveStatus(STATUS_KEY, status);
   }

   private void broadcastPlaylistSaved(@Nullable String filename) {
      Intent communicationIntent = new Intent();

      communicationIntent.setAction(BROADCAST_PLAYLIST_SAVED);
      communicationIntent.addCategory(Intent.CATEGORY_DEFAULT);

      communicationIntent.putExtra(EXTRA_FILENAME, filename);

      localBroadcaster.sendBroadcast(communicationIntent);
   }

   /**
    * The status extra is read from the field at send time, so setStatus must come first, as each
    * caller does; filename and id are added only when given.
    */
   private void broadcastError(@Nullable String filename,
      @Nullable String playlist_id) {

      Intent communicationIntent = new Intent();

      communicationIntent.setAction(BROADCAST_ERROR);
      communicationIntent.addCategory(Intent.CATEGORY_DEFAULT);

      communicationIntent.putExtra(EXTRA_STATUS, status.name());
      if (filename != null) {
         communicationIntent.putExtra(EXTRA_FILENAME, filename);
      }
      if (playlist_id != null) {
         communicationIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
      }

      localBroadcaster.sendBroadcast(communicationIntent);
   }

   static
   @Nullable
   Playlist getCurrentPlaylist() {

      return currentPlaylist;
   }

   /**
    * These three checks read the stored status, not the field, so they work without a service
    * instance; the value lingers after the service stops, e.g. EXPANDED stays until the next job
    * overwrites it.
    */
   static boolean isExpanding(@NonNull ContextWrapper context) {

      PlaylistStatus playlistStatus = Audioplayer_1586098184_ae187c9554_PlaylistManager.readStoredStatus(context);

      return playlistStatus ==
         PlaylistStatus.EXPANDING;
   }

   /**
    * LOADING and EXPANDING both count, so a caller can wait on either job with one check.
    */
   static boolean isLoadingOrExpanding(@NonNull ContextWrapper context) {

      PlaylistStatus playlistStatus = Audioplayer_1586098184_ae187c9554_PlaylistManager.readStoredStatus(context);

      return playlistStatus ==
         PlaylistStatus.LOADING ||
         playlistStatus ==
            PlaylistStatus.EXPANDING;
   }

   static boolean isSavingOrExpanding(@NonNull ContextWrapper context) {

      PlaylistStatus playlistStatus = Audioplayer_1586098184_ae187c9554_PlaylistManager.readStoredStatus(context);

      return playlistStatus ==
         PlaylistStatus.SAVING ||
         playlistStatus ==
            PlaylistStatus.EXPANDING;
   }

   @Override
   public void onCreate() {

      super.onCreate();

      // Created before any intent is handled, since every broadcast path relies on it.
      localBroadcaster =
         LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy() {

      // A save in progress is left alone; a load still running or pending is marked cancelled.
      if (status != PlaylistStatus.SAVING &&
      		playlistFile != null &&
      		(playlistFile.isRunning() || playlistFile.isPending())) {

         playlistFile.state = Playlist.PlaylistFile.LoadState.CANCELLED;
      }

      // An unfinished expander is stopped the same way a cancel intent stops it.
      if (playlistExpander != null &&
          (playlistExpander.isRunning() || playlistExpander.isPending())) {

         playlistExpander.cancel();
      }

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(@Nullable Intent intent) {

      if (intent != null) {
         final String action = intent.getAction();

         if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            String filename   = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra means the 24-hour default, unlike the explicit 0 from
            // createLoadIntent.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
               DEFAULT_MAX_AGE_MILLISECS);

            if (filename != null && !"".equals(filename)) {
               Playlist playlist =
                  loadPlaylist(filename, maxAgeMillis);

               // Checked after loading since a cancel can arrive while load runs; an expander left
               // from an earlier expand in this instance also counts.
               if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               } else {
                  if (playlist != null) {
                     if (playlist != null) { // Broadcast changes
                        Intent communicationIntent = new Intent();

                        communicationIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        communicationIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Stored before the broadcast goes out, so a receiver calling
                        // getCurrentPlaylist sees the new playlist.
                        currentPlaylist = playlist;
                        communicationIntent.putExtra(EXTRA_FILENAME, filename);
                        communicationIntent.putExtra(EXTRA_PLAYLIST_ID,
                           playlist.id);

                        localBroadcaster.sendBroadcast(communicationIntent);
                     }
                  } else {
                     Intent communicationIntent = new Intent();

                     communicationIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                     communicationIntent.addCategory(Intent.CATEGORY_DEFAULT);

                     // The status tells receivers why nothing loaded, such as STALE, NOT_FOUND or
                     // ERROR_LOADING.
                     communicationIntent.putExtra(EXTRA_STATUS, status.name());
                     communicationIntent.putExtra(EXTRA_FILENAME, filename);

                     localBroadcaster.sendBroadcast(communicationIntent);
                  }
               }
            } else { // Missing filename
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
         } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = getCurrentPlaylist();
            Playlist newPlaylist = null;
            boolean saveAfterExpanding;
            String  playlist_id;
            String  filename = null;

            if (playlist != null) {
            	playlist_id = playlist.id;

               // An absent resource-id extra reads as 0, which getStringArray cannot resolve, so
               // expand intents need all four array ids.
               int filesId =
                  intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               int titlesId =
                  intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               int descriptionsId =
                  intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               int trackTypesId =
                  intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

               filename =
                  intent.getStringExtra(EXTRA_FILENAME);
               // An empty filename turns saving off; a null one does not, and savePlaylist then
               // reports ERROR_SAVING.
               saveAfterExpanding = !"".equals(filename) &&
               	intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               // A cancel that arrived before this point stops the expand before any resources are
               // read.
               if (cancelled) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlist.id);
                  return;
               } else if (playlist != null) {
                  Resources resources = getResources();

                  if (resources != null) {
                     // Id and name come from the current playlist, and the lines below copy its
                     // other metadata, so the expanded playlist keeps the same identity.
                     playlistExpander = new Playlist.PlaylistExpander(
                        playlist.id,
                        playlist.name);

                     if (playlistExpander != null) {
							//@formatter:off
                        String[] files;
                        files = resources.getStringArray(filesId);

                        String[] titles;
                        titles = resources.getStringArray(titlesId);
								String[] descriptions;
								descriptions = resources.getStringArray(descriptionsId);
								String [] trackTypesStringArray;
								trackTypesStringArray = resources.getStringArray(trackTypesId);
								//@formatter:on
                        playlistExpander.description = playlist.description;
                        playlistExpander.category = playlist.category;
                        playlistExpander.author = playlist.author;
                        playlistExpander.imageUrl = playlist.imageUrl;

                        newPlaylist =
                           playlistExpander.addTracks(files,
                              titles,
                              descriptions,
                              trackTypesStringArray).build();
                     }
                  }
               }

               // Checked before success so a cancel during addTracks or build takes precedence
               // even if a playlist was produced.
               if (playlistExpander != null && playlistExpander.isCancelled()) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlist_id);
               } else if (newPlaylist != null) {
                  setStatus(PlaylistStatus.EXPANDED);

                  // The service, the broadcast and currentPlaylist all get newPlaylist.
                  AudioService.onPlaylistExpanded(newPlaylist);

                  if (newPlaylist != null) { // Broadcast changes
                     Intent communicationIntent = new Intent();

                     communicationIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                     communicationIntent.addCategory(Intent.CATEGORY_DEFAULT);

                     currentPlaylist = newPlaylist;
                     communicationIntent.putExtra(EXTRA_PLAYLIST_ID,
                        newPlaylist.id);

                     localBroadcaster.sendBroadcast(communicationIntent);
                  }

                  // Runs after the expanded broadcast, so receivers learn of the new playlist
                  // before the save's own SAVED or error broadcast.
                  if (saveAfterExpanding) {
                     savePlaylist(newPlaylist, filename);
                  }
               } else { // Can't expand
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, playlist_id);
               }
            } else { // No current playlist
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         } else if (ACTION_SAVE.equals(action)) {
            // Saves whichever playlist was last loaded, expanded or set; with none, savePlaylist
            // reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(
            		currentPlaylist,
               		intent.getStringExtra(EXTRA_FILENAME)
            );
         } else if (ACTION_CANCEL.equals(action)) {}
         // Cancelling is implemented by the onStartCommand() method
      }
   }

   @Override
   public int onStartCommand(final Intent intent,
                             final int flags,
                             final int startId) {

      if (intent != null) {
         final String action = intent.getAction();

         // Runs on the main thread while the worker may be busy, so cancelling cannot wait in the
         // queue: it flags the live PlaylistFile and expander directly and stops the service.
         if (ACTION_CANCEL.equals(action)) {
            cancelled = true;

            if (playlistFile != null) {
               playlistFile.state =
                  Playlist.PlaylistFile.LoadState.CANCELLED;
            }
            if (playlistExpander != null) {
               playlistExpander.cancel();
            }

            stopSelf();
         }
      }

      // The intent still goes to super, so a cancel intent is also queued and later reaches
      // onHandleIntent, whose cancel branch does nothing further.
      return super.onStartCommand(intent, flags, startId);
   }

   private void saveStatus(String key, PlaylistStatus statusValue) {

      SharedPreferences sharedPrefs =
         getSharedPreferences(LOCAL_SHARED_PREFS_NAME, Context.MODE_PRIVATE);

      if (sharedPrefs != null) {
         SharedPreferences.Editor editor = sharedPrefs.edit();

         if (editor != null) {
            editor.putString(key, statusValue.name());
            // commit blocks until written; setStatus, its only caller, runs on the worker thread,
            // and the stored value is current before any broadcast that follows.
            editor.commit();
         }
      }
   }
}
