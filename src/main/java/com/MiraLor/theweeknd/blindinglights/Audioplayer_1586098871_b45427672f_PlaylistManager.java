/*
 * Runs playlist work on a background worker thread, driven by intents whose action is load,
 * expand, save or cancel. Each step records a PlaylistStatus both in a volatile field and in
 * private SharedPreferences, so other components can poll it through the static helpers. Results
 * go out as local broadcasts. The static currentPlaylist links requests: a successful load stores
 * it, expand reads and replaces it, and save writes it out. Cancel is caught in onStartCommand on
 * the main thread before the intent is queued, and it sets flags that the running task checks.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1586098871_b45427672f_PlaylistManager extends IntentService
{
	/**
	 * These four fields are volatile because the main thread writes them in onStartCommand and
	 * onDestroy while the worker thread reads them.
	 */
	private volatile Playlist.PlaylistFile playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Assigned in onCreate, so it is ready before any intent is handled. Broadcasts sent through
	 * it reach only receivers registered in this app's process.
	 */
	private android.support.v4.content.LocalBroadcastManager localBroadcaster;

	/**
	 * Every action string is built from the same prefix, and receivers must filter on these exact
	 * strings. getActionPrefix only returns a literal, so calling it during static initialisation
	 * is fine.
	 */
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

	private static final String EXTRA_FILENAME = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_FILES_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";

	/**
	 * The preferences file holds a single key whose value is the name() of the last status set.
	 */
	private static final String PREFS_NAME = "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098871_b45427672f.PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";

	private static Playlist currentPlaylist = null;

	/**
	 * The string passed to super is the name of the worker thread.
	 */
	public Audioplayer_1586098871_b45427672f_PlaylistManager() { super("Audioplayer_1586098871_b45427672f_PlaylistManager"); }

	static Intent createLoadIntent(Context context, String filename)
	{
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586098871_b45427672f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS * 0);	// A max age of zero means the loaded playlist never goes stale.
		return intent;
	}

	/**
	  * Loads playlist from specified file
	  * @param filename  Name of file
	  * @param maxAgeInMillis  Maximum age in milliseconds for saved playlist to be considered usable.  If time between last saved time and current time is more than this, <code>null</code> will be returned.
	  */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis)
	{
		// Stays null unless the load succeeds and is young enough, so a null result together with
		// the status says why nothing was loaded.
		Playlist playlist = null;

		playlistLoader = new Playlist.PlaylistFile();
		if (playlistLoader != null)
		{
			try
			{
				// The time is taken before loading, so the time spent reading the file does not
				// count toward the playlist's age.
				final long currentTimeInMillis = System.currentTimeMillis();

				// If the load is cancelled, no status is set here and the playlist stays null, so
				// the caller reports it as cancelled. A load that fails without throwing sets
				// ERROR_LOADING.
				playlistLoader.load(this, filename);

				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
				{
					final long ageInMillis = currentTimeInMillis - playlistLoader.timestamp;
					// A max age of zero or less skips the age check. Otherwise the age must fall
					// between 0 and the max age, inclusive. For example, with a max age of
					// 86,400,000 (one day) and a timestamp two hours old, the age is 7,200,000,
					// which is FRESH. A timestamp in the future gives a negative age and counts as
					// STALE.
					if ((maxAgeInMillis <= 0) || ((ageInMillis >= 0) && (ageInMillis <= maxAgeInMillis)))
					{
						playlist = playlistLoader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// The audio service is told before onHandleIntent sends the loaded
						// broadcast.
						AudioService.onPlaylistLoaded(playlist);

					}
					else	// Playlist loaded but too old
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistLoader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fileNotFoundException)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioException)
			{
				ioException.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the persisted value rather than the status field, so it works from callers outside
	 * this service instance. The stored text is always written by putStatus with name(), so
	 * valueOf maps it back to a constant. With no stored key the result is UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if ((sharedPreferences != null) && sharedPreferences.contains(PREFS_KEY_STATUS))
			playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		return playlistStatus;
	}

	public static String getActionPrefix() { return "com.MiraLor.theweeknd.blindinglights.Audioplayer_1586098871_b45427672f.PlaylistManager."; }

	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * These checks read the persisted status, so they show the last setStatus call made on the
	 * worker thread.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		final PlaylistStatus playlistStatus = getStatus(context);
		return (playlistStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus playlistStatus = getStatus(context);
		return ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus playlistStatus = getStatus(context);
		return ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		localBroadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// The loader is left alone while saving, because savePlaylist reuses the same field for
		// the file being written. The expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING)
		{
			if ((playlistLoader != null) && (playlistLoader.isPending() || playlistLoader.isRunning()))
				playlistLoader.state = Playlist.PlaylistFile.LoadState.CANCELLED;
		}
		if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	/**
	 * Keeps the field, which is used in broadcasts, and the stored copy in step. commit() writes
	 * synchronously, so getStatus sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		putStatus(PREFS_KEY_STATUS, newStatus);
	}

	private void putStatus(String key, PlaylistStatus status)
	{
		final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastSaved(String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcaster.sendBroadcast(intent);
	}

	/**
	 * Sends the current status field as the reason, so each caller must call setStatus before
	 * calling this. A null filename or id is simply left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcaster.sendBroadcast(intent);
	}

	/**
	 * IntentService calls this on its worker thread for one queued intent at a time. As a result,
	 * a load, expand and save never overlap within this service.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is set before the filename is checked. A null or empty name then changes
				// it to ERROR_LOADING and sends an error broadcast.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of one day applies only when the extra is missing. createLoadIntent
				// always sets the extra.
				final long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS * 1);
				if ((filename != null) && !"".equals(filename))
				{
					final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeInMillis);
					// The cancellation check runs before the null check, so a cancelled load is
					// reported as CANCELLED_LOADING and not as not loaded.
					if (cancelled || ((playlistLoader != null) && playlistLoader.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null); 
					}
					else if (loadedPlaylist != null)
					{
						if (loadedPlaylist != null)
						{
							final Intent loadedIntent = new Intent();
							loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is stored before the broadcast, so receivers can
							// fetch it at once through getCurrentPlaylist.
							currentPlaylist = loadedPlaylist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
							localBroadcaster.sendBroadcast(loadedIntent);
						}
					}
					else
					{
						final Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist set: STALE, NOT_FOUND or
						// ERROR_LOADING.
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						localBroadcaster.sendBroadcast(notLoadedIntent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Works on a snapshot of the static playlist. With none loaded, the expand ends
				// with ERROR_EXPANDING and carries no id.
				final Playlist basePlaylist = currentPlaylist;
				if (basePlaylist != null)
				{
					final String baseId = basePlaylist.id;
					
					Playlist expandedPlaylist = null;

					// Each of the four resource ids must name a string-array resource. A missing
					// extra becomes 0, which getStringArray cannot resolve.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty string turns saving off. A null filename still lets the flag
					// be true, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						return;
					}
					else if (basePlaylist != null)
					{
						final Resources resources = getResources();
						if (resources != null)
						{
							// The expander copies the base playlist's id, name, directory, URL
							// prefix, file extension and options. The tracks from the four arrays
							// are then added to it.
							playlistExpander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
							if (playlistExpander != null)
							{
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								{
									playlistExpander.directory = basePlaylist.directory;
									playlistExpander.urlPrefix = basePlaylist.urlPrefix;
									playlistExpander.fileExtension = basePlaylist.fileExtension;
									playlistExpander.options = basePlaylist.options;

									expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}

					// The expander is checked for cancellation first, so a cancel that arrives
					// during build wins over any result it returned.
					if ((playlistExpander != null) && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, baseId);
					}
					else if (expandedPlaylist != null)
					{
						// The order here is status, then the audio service, then currentPlaylist
						// and the broadcast, then the optional save. Because SAVING follows
						// EXPANDING, isSavingOrExpanding stays true without a gap.
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null)
						{
							final Intent expandedIntent = new Intent();
							expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcaster.sendBroadcast(expandedIntent);
						}

						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, baseId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves whatever the static playlist is now. If nothing was loaded or expanded,
				// savePlaylist receives null and reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * A successful save returns early after SAVED and its broadcast. Every other path, including a
	 * null playlist, a null or empty filename or an IOException, falls through to ERROR_SAVING and
	 * an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Wraps the playlist in the shared loader field. Because the status is SAVING,
			// onDestroy does not mark it cancelled.
			playlistLoader = new Playlist.PlaylistFile(playlist);
			if (playlistLoader == null)
				return;
			try
			{
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
			catch (IOException ioException)
			{
				ioException.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Runs on the main thread as each intent arrives, before the intent is queued. This lets a
	 * cancel reach a task that is already running, while onHandleIntent would see the cancel only
	 * after earlier work finished.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistFile.LoadState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// stopSelf asks the system to stop the service, which leads to onDestroy. The
				// cancel intent is still passed to super, and onHandleIntent ignores it there.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
