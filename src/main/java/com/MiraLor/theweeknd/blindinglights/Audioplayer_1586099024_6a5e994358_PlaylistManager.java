/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, with
 * the intent's action choosing the branch in onHandleIntent. Each step records its progress
 * through setStatus, which keeps the value in a field and also writes it to private shared
 * preferences, so the static readStatus and the isLoading, isExpanding and isSaving helpers can
 * query it without a service instance. Results go out as local broadcasts carrying the file name,
 * playlist id or status name. A loaded or expanded playlist is kept in the static currentPlaylist,
 * which later expand and save requests read. Cancel intents are caught in onStartCommand on the
 * main thread, which sets a volatile flag and marks the current file load or expander as cancelled
 * while the queued work is still running.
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

public class Audioplayer_1586099024_6a5e994358_PlaylistManager extends IntentService
{
  public Audioplayer_1586099024_6a5e994358_PlaylistManager()
  {
    // IntentService uses this string to name its worker thread.
    super("Audioplayer_1586099024_6a5e994358_PlaylistManager");
  }

  /**
   * Builds an explicit LOAD intent aimed at this service; a LOAD intent without the max-age extra
   * falls back to a one-day limit of 86400000 ms in onHandleIntent.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager.action.LOAD",
      null, context, Audioplayer_1586099024_6a5e994358_PlaylistManager.class);
    intent.putExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILENAME", fileName);
    // a max age of 0 disables the staleness check
    intent.putExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Sets the field before saving, so broadcastError and the not-loaded broadcast, which read
   * status.name(), report the same value that readStatus will return.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences(
      "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null){
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null){
        editor.putString(key, status.name());
        // commit writes synchronously on the calling thread, so the stored status is in place
        // before any broadcast that follows it.
        editor.commit();
      }
    }
  }

  @Override
  public void onCreate() 
  {
     super.onCreate();
     // Every broadcast helper uses this manager, so it must be set before the first intent is
     // handled.
     broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() 
  {
    // The file object is left alone while status is SAVING, because savePlaylist reuses
    // playlistFile for the write.
    if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) playlistFile.state = Playlist.PlaylistFile.LoadState.CANCELLED;
    if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) playlistExpander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    Playlist playlist;
    if (intent != null) {
      final String action = intent.getAction();

      if ("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);

        String fileName = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILENAME");
        // With no extra the limit is 86400000 ms, that is 24 hours; the value 0 that
        // createLoadIntent stores skips the age check.
        long maxAgeMillisecs = intent.getLongExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if ((fileName != null) && !"".equals(fileName)) {
          playlist = loadPlaylist(fileName, maxAgeMillisecs);

          // Cancellation is checked before the result, so a cancel that arrives after a successful
          // load still ends in CANCELLED_LOADING and no loaded broadcast.
          if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || 
              (playlistExpander != null && playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);

          }
          else if(playlist == null){
            // Here loadPlaylist has already set the reason, such as STALE or NOT_FOUND, and that
            // reason is sent as the status extra.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notLoadedIntent.putExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.STATUS", status.name());
            notLoadedIntent.putExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILENAME", fileName);
            broadcastManager.sendBroadcast(notLoadedIntent);
          }
          else {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist becomes current before the broadcast, so receivers that call
            // getCurrentPlaylist see it.
            currentPlaylist = playlist;
            loadedIntent.putExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILENAME", fileName);
            loadedIntent.putExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(loadedIntent);
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
      }
      else if ("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expanding works on the current playlist, so a LOAD or setCurrentPlaylist must have run
        // first.
        playlist = currentPlaylist;

        if (playlist != null) {
          String playlistId = playlist.id;
          // The four extras are string-array resource ids, read as parallel arrays of track files,
          // titles, descriptions and types.
          int expandedTrackFiles_res_id = intent.getIntExtra(
            "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILES_RES_ID", 0);
          int expandedTrackTitles_res_id = intent.getIntExtra(
            "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.TITLES_RES_ID", 0);
          int expandedTrackDescs_res_id = intent.getIntExtra(
            "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int expandedTrackTypes_res_id = intent.getIntExtra(
            "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILENAME");

          // An empty file name turns saving off; a null file name passes this test, and
          // savePlaylist then reports ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(fileName) &&
            intent.getBooleanExtra(
            "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          Playlist expandedPlaylist = null;

          // A cancel received before building ends here, without creating an expander.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else if ((playlist == null) || (getResources() == null)) {
            expandedPlaylist = null;
          }
          else {
            // The expander starts from the current playlist's id and name, and the lines below
            // copy its remaining metadata across.
            playlistExpander = new Playlist.PlaylistExpander(playlist
              .id, playlist
              .name);

            if (playlistExpander != null) {
              String[] expandedTrackFiles = getResources()
                .getStringArray(expandedTrackFiles_res_id);
              String[] expandedTrackTitles = getResources()
                .getStringArray(expandedTrackTitles_res_id);
              String[] expandedTrackDescs = getResources()
                .getStringArray(expandedTrackDescs_res_id);
              String[] expandedTrackTypes = getResources()
                .getStringArray(expandedTrackTypes_res_id);

              playlistExpander.description = playlist
                .description;
              playlistExpander.artwork = playlist
                .artwork;
              playlistExpander.category = playlist
                .category;
              playlistExpander.language = playlist
                .language;

              // The arrays are handed over in the same order as they were read, and the result of
              // addTracks is built into the new playlist.
              expandedPlaylist = playlistExpander.addTracks(expandedTrackFiles, 
                expandedTrackTitles, expandedTrackDescs, 
                expandedTrackTypes).build();
            }
          }

          // This second check catches a cancel that reached the expander while it was building.
          if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);

          }
          else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);

            // Passes the expanded playlist, which becomes current below.
            AudioService.onPlaylistExpanded(expandedPlaylist);

            Intent expandedIntent = new Intent();
            expandedIntent.setAction("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist replaces the current one before receivers are told.
            currentPlaylist = expandedPlaylist;
            expandedIntent.putExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            broadcastManager.sendBroadcast(expandedIntent);

            // Saving runs after the expanded broadcast, so status moves on from EXPANDED to SAVING
            // and then to SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
              savePlaylist(expandedPlaylist, fileName);
            }
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else {
          // No current playlist exists, so the error broadcast carries neither a file name nor an
          // id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager.action.SAVE".equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // savePlaylist checks the playlist and file name itself and sets SAVING again.
        savePlaylist(currentPlaylist, intent.getStringExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager.action.CANCEL".equals(action)){
        // cancelling is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread before the intent is queued, so a cancel can reach
    // the load or expansion that the worker is running now.
    if ((intent != null) && "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
      cancelled = true;
      if (playlistFile != null) playlistFile.state = Playlist.PlaylistFile.LoadState.CANCELLED;
      if (playlistExpander != null) playlistExpander.cancel();
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  private Playlist loadPlaylist(String fileName, long maxAgeMillisecs)
  {
    // The field is replaced before loading so that onStartCommand and onDestroy can mark this load
    // as cancelled.
    this.playlistFile = new Playlist.PlaylistFile();
    Playlist loadedPlaylist = null;
    if (this.playlistFile != null) {
      try{
        // The time is taken before the load, so time spent reading the file does not count toward
        // its age.
        long now = System.currentTimeMillis();
        this.playlistFile.load(this, fileName);
        if (this.playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        if (this.playlistFile.isCancelled() || this.playlistFile.hasFailed()) return loadedPlaylist;

        long fileAge = now - this.playlistFile.timestamp;
        // Example: with a limit of 86400000 and a file saved 90000000 ms ago, the age is over the
        // limit and the result is STALE; a timestamp in the future gives a negative age and is
        // also treated as stale.
        if ((maxAgeMillisecs > 0) && ((fileAge < 0) || (fileAge > maxAgeMillisecs))) {
          setStatus(PlaylistStatus.STALE);
          return loadedPlaylist;
        }

        loadedPlaylist = this.playlistFile.toPlaylist(this);

        setStatus(PlaylistStatus.FRESH);

        // AudioService hears of the playlist only after status is FRESH.
        AudioService.onPlaylistLoaded(loadedPlaylist);

      }catch (FileNotFoundException e){
          // FileNotFoundException is a subclass of IOException, so it must be caught first to get
          // its own NOT_FOUND status.
          setStatus(PlaylistStatus.NOT_FOUND);
      }catch (IOException e){
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }

    }
    return loadedPlaylist;
  }

  private void savePlaylist(Playlist playlist, String fileName)
  {
    // A null playlist, or a null or empty name, fails here without touching playlistFile.
    if ((playlist == null) || (fileName == null) || ("".equals(fileName))) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
    else{
      setStatus(PlaylistStatus.SAVING);
      // Reuses playlistFile to hold the file being written; onDestroy checks for SAVING so it does
      // not cancel this object.
      this.playlistFile = new Playlist.PlaylistFile(playlist);
      if (this.playlistFile == null) return;
      try{
        this.playlistFile.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
      }catch (IOException e){
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
      }
    }
  }

  private void broadcastSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILENAME", fileName);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * The status name is always included, while the file name and playlist id are added only when
   * they are non-null.
   */
  private void broadcastError(String fileName, String playlistID)
  {
    Intent intent = new Intent();
    intent.setAction("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null) intent.putExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILENAME", fileName);
    if (playlistID != null) intent.putExtra("com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.PLAYLIST_ID", playlistID);
    broadcastManager.sendBroadcast(intent);
  }

  static PlaylistStatus readStatus(ContextWrapper context)
  {
    // UNKNOWN is returned when no status has been stored yet.
    PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = context.getSharedPreferences(
      "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS")))
      returnStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", 
        PlaylistStatus.UNKNOWN.name()));
    return returnStatus;
  }

  /**
   * All action and broadcast strings above start with this prefix, so receivers can build names
   * such as the prefix plus "broadcast.ERROR".
   */
  public static String getActionPrefix()
  {
    return "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099024_6a5e994358.PlaylistManager.";
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  static boolean isLoading(ContextWrapper context)
  {
    PlaylistStatus s = readStatus(context);
    // EXPANDING also counts as loading here.
    return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper context)
  {
    PlaylistStatus s = readStatus(context);
    return s == PlaylistStatus.EXPANDING;
  }

  static boolean isSaving(ContextWrapper context)
  {
    PlaylistStatus s = readStatus(context);
    // EXPANDING also counts as saving here, as does SAVING.
    return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
  }

  /**
   * Volatile because onDestroy reads it on the main thread while the worker thread writes it.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set by onStartCommand on the main thread and read by the worker thread while it handles an
   * intent.
   */
  private volatile boolean cancelled;
  /**
   * Shared between the worker thread, which loads or saves through it, and the main thread, which
   * marks it as cancelled.
   */
  private volatile Playlist.PlaylistFile playlistFile;
  private volatile Playlist.PlaylistExpander playlistExpander;
  /**
   * Static, so the current playlist lives on after the service stops and is seen by the static
   * accessors.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;
}
