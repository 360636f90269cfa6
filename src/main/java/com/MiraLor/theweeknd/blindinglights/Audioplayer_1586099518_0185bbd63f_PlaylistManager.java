/*
 * Runs playlist jobs one after another on a single worker thread. A caller starts the service with
 * a LOAD, EXPAND, SAVE or CANCEL intent; onStartCommand acts on CANCEL at once, and onHandleIntent
 * runs the other actions in the order they arrived. Each step records a PlaylistStatus in the
 * status field and in private shared preferences, so the static helpers can read progress from any
 * context. The playlist that LOAD produces is kept in a static field, which EXPAND reads and
 * replaces and SAVE writes to a file.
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

// Loads, expands and saves playlists in the background and reports the results by local broadcast
public class Audioplayer_1586099518_0185bbd63f_PlaylistManager extends IntentService
{

	private static final String EXTRA_PREFIX = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.";
	private static final String ACTION_PREFIX = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099518_0185bbd63f.PlaylistManager.";
	
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	/**
	 * Broadcast actions and request actions both start with ACTION_PREFIX, which getActionPrefix()
	 * hands to callers that build filters.
	 */
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";
	private static final String ACTION_BASE = ACTION_PREFIX + "action";
	private static final String ACTION_LOAD = ACTION_BASE + ".LOAD";
	private static final String ACTION_EXPAND = ACTION_BASE + ".EXPAND";
	private static final String ACTION_SAVE = ACTION_BASE + ".SAVE";
	private static final String ACTION_CANCEL = ACTION_BASE + ".CANCEL";
	private static final String SERVICE_NAME = "Audioplayer_1586099518_0185bbd63f_PlaylistManager";
	/**
	 * Static, so it outlives a single service instance and is shared by every job. It is set only
	 * after a successful load or expand, so a failed job leaves the previous playlist in place.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Assigned in onCreate; every broadcast goes through it, so nothing may be sent before
	 * onCreate has run.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager; // broadcast manager

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, because that check needs a
	 * positive limit. An intent without this extra gets the one-day default instead.
	 */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586099518_0185bbd63f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

	/**
	 * Volatile because onStartCommand writes these fields on the main thread while onHandleIntent
	 * reads them on the worker thread.
	 */
	private volatile boolean cancelled = false;
	private volatile Playlist.PlaylistFile playlistIo;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audioplayer_1586099518_0185bbd63f_PlaylistManager()
	{
		super(SERVICE_NAME);
	}

	/**
	 * Returns null whenever it has no usable playlist, and the status tells why: STALE, NOT_FOUND
	 * or ERROR_LOADING. A cancelled load returns null without changing the status. For example,
	 * with a limit of 86400000 and a file stamped 25 hours ago, age is 90000000, which exceeds the
	 * limit, so the result is STALE and null. A timestamp in the future gives a negative age and
	 * is also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist pl = null;
		try
		{
			this.playlistIo = new Playlist.PlaylistFile();
			if (this.playlistIo != null)
			{
				// Taken before the load, so the age is measured from when loading began.
				final long now = System.currentTimeMillis();
				this.playlistIo.load(this, filename);
				if (! this.playlistIo.isCancelled() && ! this.playlistIo.hasFailed())
				{
					final long age = now - this.playlistIo.timestamp;
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						pl = this.playlistIo.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Notified here, before onHandleIntent checks for cancellation and sends
						// the loaded broadcast.
						AudioService.onPlaylistLoaded(pl);
					}
				}
				else if (this.playlistIo.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		}
		catch (final FileNotFoundException fnfe)
		{
			// Caught before IOException, its superclass, so a missing file is reported as
			// NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (final IOException ioe)
		{
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return pl;
	}

	/**
	 * A null playlist, or a null or empty filename, ends as ERROR_SAVING with an error broadcast.
	 * A successful save ends as SAVED and sends the saved broadcast.
	 */
	private void savePlaylist(Playlist pl, String filename)
	{
		if (pl == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		this.playlistIo = new Playlist.PlaylistFile(pl);
		if (this.playlistIo == null)
		{
			return;
		}
		
		try {
			this.playlistIo.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			sendSavedBroadcast(filename);
			return;
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
	
	/**
	 * Reads the same preferences file that saveStatus writes, so it sees the last status recorded
	 * by any instance. The stored string must be an enum constant name, or valueOf throws
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099518_0185bbd63f.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences("com.MiraLor.theweeknd.blindinglights.Audioplayer_1586099518_0185bbd63f.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				// commit writes synchronously on the calling thread, so the value is stored before
				// the job moves on.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Keeps the field and the stored copy in step. The broadcast helpers read the field, so the
	 * status must be set before they are called.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", this.status);
	}
	
	/**
	 * The status name lets receivers tell which failure happened. Filename and playlist id are
	 * added only when they are known.
	 */
	private void sendErrorBroadcast(String filename, String playlistId)
	{
		Intent intent = new Intent();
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
	
	private void sendSavedBroadcast(String filename)
	{
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		this.broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist pl)
	{
		loadedPlaylist = pl;
	}
	
	/**
	 * These checks use the stored status, so they reflect the last write. For example, after a
	 * load ends as FRESH, isLoadingOrExpanding returns false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A file object in use while the status is SAVING is not marked cancelled.
		if (this.status != PlaylistStatus.SAVING  && this.playlistIo != null)
		{
			if (this.playlistIo.isRunning() || this.playlistIo.isPending()) {
				playlistIo.state = Playlist.PlaylistFile.LoadState.CANCELLED;
			}
		}
		
		if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day, 86400000 ms, only when the caller gave no max age.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
				
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				Playlist pl = loadPlaylist(filename, maxAgeMillis);
				
				// Checked after loading, so a cancel that arrives during the load discards even a
				// fresh playlist. An expander left cancelled by an earlier job also counts here.
				if (this.cancelled || (playlistIo != null && playlistIo.isCancelled()) || (this.expander != null && this.expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				
				if (pl != null)
				{
					if (pl != null)
					{
						Intent resultIntent = new Intent();
						resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast goes out, so a receiver that calls
						// getLoadedPlaylist gets this playlist.
						Audioplayer_1586099518_0185bbd63f_PlaylistManager.loadedPlaylist = pl;
						resultIntent.putExtra(EXTRA_FILENAME, filename);
						resultIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
						
						this.broadcastManager.sendBroadcast(resultIntent);
					}
				}
				else
				{
					Intent resultintent = new Intent();
					resultintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					resultintent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries STALE, NOT_FOUND or ERROR_LOADING so receivers can react to each
					// case.
					resultintent.putExtra(EXTRA_STATUS, this.status.name());
					resultintent.putExtra(EXTRA_FILENAME, filename);				
					
					this.broadcastManager.sendBroadcast(resultintent);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// Works on the static loaded playlist, not on a file. All four resource ids must
				// name string-array resources, because the default 0 makes getStringArray throw
				// Resources.NotFoundException.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist pl = Audioplayer_1586099518_0185bbd63f_PlaylistManager.loadedPlaylist;
				Playlist expandedPlaylist=null;
				
				if (pl == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
					return;
				}
				String playlistId = pl == null ? null : pl.id;
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Only an empty filename turns saving off. A null filename still passes, and
				// savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				if (this.cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);					
					sendErrorBroadcast(null, pl.id);
					return;
				}
				else if (pl != null)
				{
					Resources res = getResources();
					if (res != null)
					{
						// The expander starts with the source id and name; the remaining metadata
						// is copied next, so the built playlist keeps it.
						this.expander = new Playlist.PlaylistExpander(pl.id, pl.name);
						if (this.expander != null)
						{
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descrResId);
							String[] trackTypes = res.getStringArray(typesResId);
							
							this.expander.description = pl.description;
							this.expander.artist = pl.artist;
							this.expander.genre = pl.genre;
							this.expander.year = pl.year;
							
							expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Checked after the build, so a cancel that arrives while expanding throws the
				// result away and keeps the unexpanded playlist.
				if (this.expander != null && this.expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					
					sendErrorBroadcast(null, playlistId);
					return;
				}
				if (expandedPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					if (expandedPlaylist != null)
					{
						Intent resultIntent = new Intent();
						resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaces the loaded playlist, so a later SAVE writes the expanded
						// version.
						Audioplayer_1586099518_0185bbd63f_PlaylistManager.loadedPlaylist = expandedPlaylist;
						resultIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
		
						this.broadcastManager.sendBroadcast(resultIntent);
					}
					if (saveAfterExpanding)
					{
						// Runs in the same job after the expanded broadcast, so receivers get
						// EXPANDED before SAVED or an error.
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves whatever the static field holds; if nothing is loaded, savePlaylist
				// reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist pl = Audioplayer_1586099518_0185bbd63f_PlaylistManager.loadedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);				
				savePlaylist(pl, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancellation is handled in onStartCommand()
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				// Runs on the main thread while a job may still be running. The worker sees the
				// flag and the cancelled file or expander at its next check.
				this.cancelled = true;
				if (this.playlistIo != null) {
					this.playlistIo.state = Playlist.PlaylistFile.LoadState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				
				stopSelf();
			}
		}
		// Passing the call to the superclass still queues the intent, including CANCEL, which
		// onHandleIntent then ignores.
		return super.onStartCommand(intent, flags, startId);
	}
}
