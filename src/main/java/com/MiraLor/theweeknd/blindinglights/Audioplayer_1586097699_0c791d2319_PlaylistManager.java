/*
 * Runs playlist jobs for the audio player as a queued background service: start intents are
 * handled one at a time on a single worker thread. LOAD reads a saved playlist file and can reject
 * it by age. EXPAND adds tracks from string-array resources to the current playlist, and SAVE
 * writes the current playlist to a file. Progress is kept in the status field and copied to
 * private shared preferences, so other components can ask through getStatus and the is...()
 * helpers whether a job is running. Results go to a static playlist field, to AudioService and out
 * as local broadcasts. CANCEL is acted on as soon as it arrives in onStartCommand, so it can flag
 * a job that is already running.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

  //================================================
  // CLASS: PlaylistManager
  //================================================

  //================================================
  // PlaylistManager
  //================================================
public class Audioplayer_1586097699_0c791d2319_PlaylistManager
extends IntentService
{
	//================================================
	// Constants
	//================================================
	private static final String _Prefix = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586097699_0c791d2319.PlaylistManager";
	
	// - Actions
	protected static final String Action_Prefix = Audioplayer_1586097699_0c791d2319_PlaylistManager._Prefix  + ".action";
	/**
	 * Action names all start with getPrefix(), so one prefix match can tell this service's actions
	 * and broadcasts apart from others.
	 */
	protected static final String Action_Load = Audioplayer_1586097699_0c791d2319_PlaylistManager.Action_Prefix + ".LOAD";
	protected static final String Action_Save = Audioplayer_1586097699_0c791d2319_PlaylistManager.Action_Prefix + ".SAVE";
	protected static final String Action_Expand = Audioplayer_1586097699_0c791d2319_PlaylistManager.Action_Prefix + ".EXPAND";
	protected static final String Action_Cancel = Audioplayer_1586097699_0c791d2319_PlaylistManager.Action_Prefix + ".CANCEL";
	
	// - Broadcasts
	protected static final String Broadcast_Prefix = Audioplayer_1586097699_0c791d2319_PlaylistManager._Prefix  + ".broadcast";
	/**
	 * Receivers of PLAYLIST_NOT_LOADED and ERROR read the reason from the STATUS extra, which
	 * holds a PlaylistStatus name.
	 */
	protected static final String Broadcast_PlaylistLoaded = Audioplayer_1586097699_0c791d2319_PlaylistManager.Broadcast_Prefix + ".PLAYLIST_LOADED";
	protected static final String Broadcast_PlaylistNotLoaded = Audioplayer_1586097699_0c791d2319_PlaylistManager.Broadcast_Prefix + ".PLAYLIST_NOT_LOADED";
	protected static final String Broadcast_PlaylistExpanded = Audioplayer_1586097699_0c791d2319_PlaylistManager.Broadcast_Prefix + ".PLAYLIST_EXPANDED";
	protected static final String Broadcast_PlaylistSaved = Audioplayer_1586097699_0c791d2319_PlaylistManager.Broadcast_Prefix + ".PLAYLIST_SAVED";
	protected static final String Broadcast_Error = Audioplayer_1586097699_0c791d2319_PlaylistManager.Broadcast_Prefix + ".ERROR";
	
	// - Extras
	protected static final String Extra_Prefix = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra";
	/**
	 * Extra names use their own prefix, which is not the one getPrefix() returns.
	 */
	protected static final String Extra_Filename = Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Prefix + ".FILENAME";
	protected static final String Extra_FilesResId = Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Prefix + ".FILES_RES_ID";
	protected static final String Extra_TitlesResId = Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Prefix + ".TITLES_RES_ID";
	protected static final String Extra_DescriptionsResId = Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Prefix + ".DESCRIPTIONS_RES_ID";
	protected static final String Extra_TrackTypesResId = Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Prefix + ".TRACK_TYPES_RES_ID";
	protected static final String Extra_SaveAfterExpanding = Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Prefix + ".SAVE_AFTER_EXPANDING";
	protected static final String Extra_Status = Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Prefix + ".STATUS";
	protected static final String Extra_PlaylistId = Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Prefix + ".PLAYLIST_ID";
	protected static final String Extra_MaxLoadAgeMillisecs = Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Prefix + ".MAX_AGE_MILLISECS";
	
	// - Shared preferences
	protected static final String SharedPrefs = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586097699_0c791d2319.PlaylistManager";
	/**
	 * The single preferences key for the status; its value is always a PlaylistStatus name written
	 * by setStatus.
	 */
	protected static final String SharedPrefs_Status = "STATUS";
	
	// - Misc
	protected static final long DefaultMaxLoadAgeMillisecs = 86400000;
	
	
	//================================================
	// Fields
	//================================================
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	/**
	 * One field is shared by the load and save paths: each job replaces it with a fresh
	 * PlaylistFile. It is volatile because onStartCommand and onDestroy read and cancel it from
	 * the main thread while the worker thread is using it.
	 */
	private volatile Playlist.PlaylistFile playlistLoader;
	/**
	 * Set by EXPAND and kept after the job ends, so later checks in LOAD and onDestroy can still
	 * see it.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Set only by a CANCEL start command on the main thread; nothing in this class sets it back to
	 * false.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the status last stored by setStatus; broadcastError and the not-loaded
	 * broadcast read their STATUS extra from here.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so the playlist outlives the service instance and can be read by callers through
	 * getCurrentPlaylist while the service is stopped.
	 */
	private static Playlist currentPlaylist;
	
	
	//================================================
	// Service messaging
	//================================================

	//================================================
	// Send intents / Broadcast messages to Service - Static
	//================================================
	
	//================================================
	// createLoadIntent()
	//================================================
	// * Create load Intent (no maximum age)
	// * Params
	// - context: Context to create Intent with
	// - filename: Name of playlist file to load
	// * Return
	// - Intent
	//================================================
	static Intent createLoadIntent(Context context, String filename) {
		// Explicit intent: the action picks the branch in onHandleIntent, and the class makes sure
		// this service receives it.
		Intent intent = new Intent(Audioplayer_1586097699_0c791d2319_PlaylistManager.Action_Load, null, context, Audioplayer_1586097699_0c791d2319_PlaylistManager.class);
			intent.putExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Filename, filename);
			// Passing 0 turns the age check in loadPlaylist off. If this extra were left out,
			// onHandleIntent would use the one-day default instead.
			intent.putExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_MaxLoadAgeMillisecs, 0L);
		return intent;
	}
	
	
	//================================================
	// Get info - Static
	//================================================

	//================================================
	// getPrefix()
	//================================================
	// * Return the prefix of the service's actions and broadcasts
	//================================================
	public static String getPrefix() {
		// Gives, for example, "<_Prefix>." so a caller can test an action with startsWith.
		return Audioplayer_1586097699_0c791d2319_PlaylistManager._Prefix + ".";
	}
	
	//================================================
	// isLoadingOrExpanding()
	//================================================
	// * Return if playlist is loading or expanding (check shared prefs)
	// * Params
	// - context: Context that is calling
	//================================================
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// EXPANDING counts as busy here and in isSavingOrExpanding, because an expand can end with
		// a save.
		PlaylistStatus status = Audioplayer_1586097699_0c791d2319_PlaylistManager.getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	//================================================
	// isSavingOrExpanding()
	//================================================
	// * Return if playlist is saving or expanding (check shared prefs)
	// * Params
	// - context: Context that is calling
	//================================================
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1586097699_0c791d2319_PlaylistManager.getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	//================================================
	// isExpanding()
	//================================================
	// * Return if playlist is expanding (check shared prefs)
	// * Params
	// - context: Context that is calling
	//================================================
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1586097699_0c791d2319_PlaylistManager.getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	//================================================
	// getCurrentPlaylist()
	//================================================
	// * Get the current playlist
	//================================================
	static Playlist getCurrentPlaylist() {
		return Audioplayer_1586097699_0c791d2319_PlaylistManager.currentPlaylist;
	}
	
	//================================================
	// setCurrentPlaylist()
	//================================================
	// * Set the current playlist
	//================================================
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1586097699_0c791d2319_PlaylistManager.currentPlaylist = playlist;
	}
	
	//================================================
	// getStatus()
	//================================================
	// * Return current playlist status from shared preferences
	// * Params
	// - context: Context that is calling
	//================================================
	static PlaylistStatus getStatus(ContextWrapper context) {
		// UNKNOWN is returned when the preferences have no status yet, for example before the
		// first job.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(Audioplayer_1586097699_0c791d2319_PlaylistManager.SharedPrefs, Context.MODE_PRIVATE);
		// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus name,
		// so only setStatus should write this key.
		if (prefs != null && prefs.contains(Audioplayer_1586097699_0c791d2319_PlaylistManager.SharedPrefs_Status))
			status = PlaylistStatus.valueOf(prefs.getString(Audioplayer_1586097699_0c791d2319_PlaylistManager.SharedPrefs_Status, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	
	//================================================
	// Constructor
	//================================================
	public Audioplayer_1586097699_0c791d2319_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1586097699_0c791d2319_PlaylistManager");
	}
	
	
	//================================================
	// Main functions
	//================================================
	
	//================================================
	// loadPlaylist()
	//================================================
	// * Load playlist
	// * Params
	// - filename: Name of playlist file to load
	// - maxAgeMillisecs: Maximum age of the saved playlist (0 or less: no limit)
	// * Return
	// - Playlist: Null: Error, stale or cancelled. Otherwise: Playlist object
	//================================================
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// The new loader is stored in the field before load starts, so a CANCEL or onDestroy on
		// the main thread can mark it cancelled mid-load.
		playlistLoader = new Playlist.PlaylistFile();
		if (playlistLoader == null)
			return null;
		
		// Load
		Playlist newPlaylist = null;
		PlaylistStatus errorStatus;
		try {
			long startLoadTimeMillisecs = System.currentTimeMillis();

			// Can throw FileNotFoundException, which is caught before IOException below. It is a
			// subclass, so catching IOException first would make the second catch unreachable.
			playlistLoader.load(this, filename);

			if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
				// Check age
				long timeTaken = startLoadTimeMillisecs - playlistLoader.timestamp;
				if (maxAgeMillisecs > 0 && (timeTaken < 0 || timeTaken > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				// The status becomes FRESH and AudioService gets the playlist before
				// onHandleIntent stores it as current and broadcasts PLAYLIST_LOADED.
				newPlaylist = playlistLoader.toPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(newPlaylist);
			}
			// A load that failed without throwing stores ERROR_LOADING. A cancelled one returns
			// null without touching the status, and the caller stores CANCELLED_LOADING.
			if (playlistLoader.hasFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
			return newPlaylist;
		}
		catch (FileNotFoundException ex) {
			errorStatus = PlaylistStatus.NOT_FOUND;
		}
		catch (IOException ex) {
			ex.printStackTrace();
			errorStatus = PlaylistStatus.ERROR_LOADING;
		}
		
		// errorStatus is always assigned here, because every path through the try that doesn't
		// throw has already returned.
		setStatus(errorStatus);
		
		return newPlaylist;
	}
	
	//================================================
	// savePlaylist()
	//================================================
	// * Save
	// * Params
	// - currentPlaylist: Playlist object to save
	// - filename: Filename to save playlist to
	//================================================
	private void savePlaylist(Playlist currentPlaylist, String filename) {
		// Check
		if (currentPlaylist == null || filename == null || "".equals(filename)) {
			// The status is stored before broadcastError, because that method copies the status
			// field into the broadcast.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// Save
		setStatus(PlaylistStatus.SAVING);
		// The save path takes over the shared loader field. onDestroy leaves it alone while the
		// status is SAVING.
		playlistLoader = new Playlist.PlaylistFile(currentPlaylist);
		if (playlistLoader == null)
			return;
		try {
			playlistLoader.save(this, filename);
			// SAVED is stored before the broadcast, so a receiver that calls getStatus sees the
			// final state.
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
			return;
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		// Reached only after an IOException; the successful path has already returned.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	//================================================
	// broadcastSaved()
	//================================================
	// * Broadcast playlist saved
	// * Params
	// - filename:
	//================================================
	private void broadcastSaved(String filename) {
		// Only the filename goes out; receivers find the saved playlist through
		// getCurrentPlaylist.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1586097699_0c791d2319_PlaylistManager.Broadcast_PlaylistSaved);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Filename, filename);
		// broadcaster is set in onCreate, so these methods rely on onCreate having run first.
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	//================================================
	// broadcastError()
	//================================================
	// * Broadcast error with the current status
	// * Params
	// - filename:
	// - playlistId:
	//================================================
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1586097699_0c791d2319_PlaylistManager.Broadcast_Error);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers must call setStatus before this so the STATUS extra names the failure, for
		// example ERROR_SAVING or CANCELLED_EXPANDING.
		broadcastIntent.putExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Status, status.name());
		if (filename != null)
			broadcastIntent.putExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Filename, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_PlaylistId, playlistId);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	//================================================
	// saveStatus()
	//================================================
	// * Save playlist status
	// * Params
	// - sharedPrefsKey: Key to save the status under
	// - status: Status to save
	//================================================
	private void saveStatus(String sharedPrefsKey, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(Audioplayer_1586097699_0c791d2319_PlaylistManager.SharedPrefs, Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(sharedPrefsKey, status.name());
				// commit writes synchronously, so the stored status is current before the
				// broadcast that follows. Blocking is acceptable here because callers run on the
				// worker thread.
				edit.commit();
			}
		}
	}
	
	//================================================
	// setStatus()
	//================================================
	// * Set playlist status
	// * Params
	// - newStatus: Status to set and save
	//================================================
	private void setStatus(PlaylistStatus newStatus) {
		// Both copies change together: the field feeds broadcasts from this instance, and the
		// preference feeds getStatus in other components.
		status = newStatus;
		saveStatus(Audioplayer_1586097699_0c791d2319_PlaylistManager.SharedPrefs_Status, newStatus);
	}
	
	
	//================================================
	// Events
	//================================================

	//================================================
	// Oncreate
	//================================================
	@Override
	public void onCreate() {
		super.onCreate();
		// Local broadcasts reach only receivers inside this app's process.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);  
	}
	
	//================================================
	// onDestroy()
	//================================================
	@Override
	public void onDestroy() {
		// Loader
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
			playlistLoader.state = Playlist.PlaylistFile.LoadState.CANCELLED;
		
		// Expander
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		
		super.onDestroy();
	}
	
	
	//================================================
	// Main events
	//================================================
	
	//================================================
	// On handle intent
	//================================================
	// * Params
	// - extras
	// Load
	// - PlaylistManager.extra.FILENAME
	// - PlaylistManager.extra.MAX_AGE_MILLISECS
	// Save
	// - PlaylistManager.extra.FILENAME
	//================================================
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		
		// Variables
		String action = intent.getAction();
		
		// - Load
		if (Audioplayer_1586097699_0c791d2319_PlaylistManager.Action_Load.equals(action)) {
			// LOADING is stored before any checks, so isLoadingOrExpanding is true for the whole
			// job, including its early failures.
			setStatus(PlaylistStatus.LOADING);
			
			// Get params
			String filename = intent.getStringExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Filename);
			// If the extra is missing, the default of 86400000 ms (24 hours) applies.
			// createLoadIntent passes 0, which means no limit.
			long maxLoadAgeMillisecs = intent.getLongExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_MaxLoadAgeMillisecs, Audioplayer_1586097699_0c791d2319_PlaylistManager.DefaultMaxLoadAgeMillisecs);

			// Check
			if (filename == null || "".equals(filename)) {
				// A missing or empty filename fails at once without creating a loader.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// Load
			Playlist newPlaylist = loadPlaylist(filename, maxLoadAgeMillisecs);
			
			// Check status
			if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
				// This check comes before the null-result check, so a cancellation overrides any
				// STALE or ERROR status that loadPlaylist stored. Any one of the three flags is
				// enough.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// Check result
			if (newPlaylist == null) {
				// A null result without cancellation ends here. The STATUS extra then holds what
				// loadPlaylist stored: STALE, NOT_FOUND or ERROR_LOADING.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(Audioplayer_1586097699_0c791d2319_PlaylistManager.Broadcast_PlaylistNotLoaded);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Status, status.name());
				broadcastIntent.putExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Filename, filename);
				broadcaster.sendBroadcast(broadcastIntent);
				return;
			}
	
			// Loaded
			setCurrentPlaylist(newPlaylist);
			
			// Broadcast
			Intent broadcastIntent = new Intent();
			// Sent only after the new playlist has been made current, so receivers can read it
			// through getCurrentPlaylist and match it by the id extra.
			broadcastIntent.setAction(Audioplayer_1586097699_0c791d2319_PlaylistManager.Broadcast_PlaylistLoaded);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Filename, filename);
			broadcastIntent.putExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_PlaylistId, newPlaylist.id);
			broadcaster.sendBroadcast(broadcastIntent);
		}

		// - Expand
		else if (Audioplayer_1586097699_0c791d2319_PlaylistManager.Action_Expand.equals(action)) {
			// Expanding works on whatever playlist is current, so an earlier LOAD or
			// setCurrentPlaylist must have supplied one.
			setStatus(PlaylistStatus.EXPANDING);
			
			// Get params
			Playlist playlist = getCurrentPlaylist();
			
			// - Check current playlist
			if (playlist == null) {
				// With no current playlist there is no id to report, so the error broadcast
				// carries neither a filename nor an id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			// The id is captured early so the later cancel and error broadcasts can name the
			// playlist.
			String playlistId = playlist.id;
			// All four IDs must name string-array resources. A missing extra gives 0, which
			// getStringArray cannot resolve.
			int filesResId = intent.getIntExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_FilesResId, 0);
			int titlesResId = intent.getIntExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_TitlesResId, 0);
			int descriptionsResId = intent.getIntExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_DescriptionsResId, 0);
			int trackTypesResId = intent.getIntExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_TrackTypesResId, 0);
			String filename = intent.getStringExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Filename);
			// An empty filename turns off the save. A null filename does not, and savePlaylist
			// would then report ERROR_SAVING after a successful expand.
			boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_SaveAfterExpanding, false));
			
			// Expanded playlist
			Playlist expandedPlaylist = null;
			
			// - Check cancelled
			if (cancelled) {
				// This catches a CANCEL that arrived before the expander existed, so nothing is
				// built.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else {
				// - Get resources
				Resources res = getResources();
				if (res != null) {
					// - Expand playlist
					playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
					if (playlistExpander != null) {
						// Get expansion lists
						String[] newFiles = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
							
						// Set initial values
						playlistExpander.files = playlist.files;
						playlistExpander.descriptions = playlist.descriptions;
						playlistExpander.titles = playlist.titles;
						playlistExpander.trackTypes = playlist.trackTypes;
					
						// Expand
						expandedPlaylist = playlistExpander.addTracks(newFiles, titles, descriptions, trackTypes).build();
					}
				}
			}
			
			// - Check cancelled
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				// A CANCEL that reached the expander while it was running wins over any result it
				// built.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			
			// - Check result
			if (expandedPlaylist == null) {
				// A missing Resources object leaves expandedPlaylist null, so the job ends here as
				// ERROR_EXPANDING.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			
			// - Expanded
			setStatus(PlaylistStatus.EXPANDED);
			// The service is passed the expanded playlist, which also becomes current below.
			AudioService.onPlaylistExpanded(expandedPlaylist);
			
			// - Broadcast
			if (expandedPlaylist != null) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(Audioplayer_1586097699_0c791d2319_PlaylistManager.Broadcast_PlaylistExpanded);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The expanded playlist replaces the current one only on success, so a failed or
				// cancelled expand keeps the old playlist.
				setCurrentPlaylist(expandedPlaylist);
				broadcastIntent.putExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_PlaylistId, expandedPlaylist.id);
				broadcaster.sendBroadcast(broadcastIntent);
			}
			
			// - Save
			if (saveAfterExpanding)
				savePlaylist(expandedPlaylist, filename);
		}
	
		// - Save
		else if (Audioplayer_1586097699_0c791d2319_PlaylistManager.Action_Save.equals(action)) {
			// SAVING is stored before savePlaylist checks its arguments, so a bad request still
			// moves from SAVING to ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			// Saves the static current playlist, so a SAVE right after a LOAD or EXPAND writes
			// that job's result.
			savePlaylist(currentPlaylist, intent.getStringExtra(Audioplayer_1586097699_0c791d2319_PlaylistManager.Extra_Filename));
		}
		
		// - Cancel
		else if (Audioplayer_1586097699_0c791d2319_PlaylistManager.Action_Cancel.equals(action)) {
			// Handled in onStartCommand()
		}
		
	}
	
	//================================================
	// On start command
	//================================================
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread when each intent arrives, before it is queued. This is what lets
		// CANCEL reach a job that is already running on the worker thread.
		if (intent != null) {
			String action = intent.getAction();
		
			// Cancel - Check cancel flag & stop
			if (Audioplayer_1586097699_0c791d2319_PlaylistManager.Action_Cancel.equals(action)) {
				// onHandleIntent checks this flag after loading and before expanding. The loader
				// and expander are also marked, because a running job only sees its own object.
				cancelled = true;
				
				// Loader
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistFile.LoadState.CANCELLED;
				
				// Expander
				if (playlistExpander != null)
					playlistExpander.cancel();
				
				// Stop
				stopSelf();
		    }
		}

		// The base class still queues the intent, CANCEL included. When onHandleIntent reaches a
		// queued CANCEL, its branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
