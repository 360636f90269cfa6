/*
 * Runs the player screen that every version shares. onCreate builds the grid, listens for the
 * three broadcasts of this class's playlist service and binds AudioCacheService; onStart asks that
 * service to load this screen's playlist file. A tap goes through TrackLoader and the version's
 * load listener back to onTrackLoaded, which starts AudioService. A long press reads the cached
 * file's tags on a worker thread and hands them to the version's callbacks on the UI thread. Taps
 * do nothing until the cache service is connected.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The player screen that the ten versions share: it shows its playlist's tracks in a column grid,
 * loads its playlist through its own playlist service (building it from the app's arrays when
 * there is none yet), plays a tapped track once the audio cache has it, and shows a long-pressed
 * track's tags in dialog 2. Each version supplies its playlist service and its own callbacks.
 */
@SuppressWarnings("deprecation")
public abstract class Audioplayer extends Activity {
    static final String SETTINGS = "settings";
    /** The setting that holds where the tracks are downloaded from. */
    static final String TRACK_SERVER = "track_server";
    /**
     * Selected as soon as the cache service connects; since it is a constant here, every version
     * uses the same audio cache file.
     */
    static final String CACHE_FILE = "audio_cache";
    /**
     * Prefix of the extras sent to the playlist service; unlike the action prefix from
     * playlistPrefix(), it is the same for every version.
     */
    private static final String EXTRA = "com.MiraLor.theweeknd.blindinglights.PlaylistManager.extra.";

    /**
     * The IntentService that loads, expands and saves this version's playlist; the EXPAND intent
     * is addressed to it explicitly.
     */
    private final Class<? extends IntentService> playlistService;
    private RecyclerView grid;
    private View progress;
    private TextView status;
    /**
     * Null until onServiceConnected and again after a disconnect; loadTrack and showTrackInfo
     * check it before use.
     */
    AudioCacheService audioCache;
    /**
     * Set only by showTracks, so the grid stays empty until a LOADED or EXPANDED broadcast
     * arrives.
     */
    private Playlist shownPlaylist;
    private String playing;
    /**
     * When not null it takes precedence over playing in the status line; a successful load clears
     * it.
     */
    private String lastError;
    /**
     * Text for dialog 2; it starts empty so the dialog can be built before any tags have been
     * read.
     */
    private String trackInfo = "";

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Matching the suffix is enough because the filter holds only this version's three
            // actions; LOADED and EXPANDED both fall to the else branch.
            if (action.endsWith(".PLAYLIST_NOT_LOADED")) {
                // With no saved playlist, an empty one with the app's id and name becomes current,
                // and the service is asked to expand it from the four resource arrays and save it
                // to this screen's playlist file.
                setCurrentPlaylist(new Playlist(getString(R.string.playlist_id), getString(R.string.playlist_name)));
                startService(new Intent(playlistPrefix() + ".action.EXPAND", null, Audioplayer.this, playlistService)
                        .putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files)
                        .putExtra(EXTRA + "TITLES_RES_ID", R.array.playlist_titles)
                        .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                        .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                        .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true)
                        .putExtra(EXTRA + "FILENAME", playlistFile()));
            } else {
                // The playlist comes from getCurrentPlaylist() when the broadcast arrives, not
                // from the intent.
                showTracks(getCurrentPlaylist());
            }
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast assumes AudioCacheService returns a ServiceBinder; selectCache then makes
            // CACHE_FILE the current cache.
            audioCache = ((ServiceBinder<AudioCacheService>) binder).getService();
            audioCache.selectCache(CACHE_FILE);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCache = null;
        }
    };

    protected Audioplayer(Class<? extends IntentService> playlistService) {
        this.playlistService = playlistService;
    }

    abstract Intent createLoadIntent(String filename);

    abstract Playlist getCurrentPlaylist();

    abstract void setCurrentPlaylist(Playlist playlist);

    /** The version's callback for a track load. */
    abstract TrackLoader.LoadListener newLoadListener(AudioItem item);

    /** The version's callback for a track's tags. */
    abstract TrackInfoListener newInfoListener(AudioItem item);

    /** The version's callback for a track that is not in the cache. */
    abstract Runnable newNoInfoCallback(AudioItem item);

    /** The version's callback for tags that can't be read. */
    abstract Runnable newInfoFailedCallback();

    /** "...Audioplayer_stamp_hash.PlaylistManager", the prefix of the playlist service's intents. */
    private String playlistPrefix() {
        return getClass().getName() + ".PlaylistManager";
    }

    private String playlistFile() {
        // Built from the simple class name, so each version keeps its own file, for example
        // "Audioplayer_1586098184_ae187c9554.playlist".
        return getClass().getSimpleName() + ".playlist";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        status = findViewById(R.id.status);
        progress = findViewById(R.id.progress);
        grid = findViewById(R.id.track_grid);
        grid.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        grid.setAdapter(new TrackAdapter());
        IntentFilter filter = new IntentFilter();
        // Actions are built from playlistPrefix(), so this screen hears only its own playlist
        // service.
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED"}) {
            filter.addAction(playlistPrefix() + ".broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before onStart sends the load request, so the reply can't arrive before
        // anyone is listening; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        // BIND_AUTO_CREATE creates the cache service if it isn't running; the binding lasts until
        // onDestroy.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so coming back to the screen reloads the playlist from its
        // file.
        startService(createLoadIntent(playlistFile()));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    private void showTracks(Playlist playlist) {
        shownPlaylist = playlist;
        grid.getAdapter().notifyDataSetChanged();
    }

    /** The track at position as its playlist gives it. */
    private AudioItem trackAt(int position) {
        // Reads the shown playlist's parallel arrays at one index. The location is the server
        // setting (or its default) with the file appended as is, and no slash is added: a server S
        // ending in "/" and file "b/c.mp3" give S + "b/c.mp3" and filename "c.mp3".
        Playlist playlist = shownPlaylist;
        String file = playlist.files[position];
        String location = getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getString(TRACK_SERVER, getString(R.string.default_track_server)) + file;
        return new AudioItem(playlist.titles[position], new File(file).getName(), location,
                playlist.descriptions[position], file);
    }

    final void loadTrack(int position) {
        // Before the cache service connects, a tap does nothing, not even show progress.
        if (audioCache == null) {
            return;
        }
        // The progress view stays visible until stopProgress is called from onTrackLoaded or a tag
        // callback.
        progress.setVisibility(View.VISIBLE);
        AudioItem item = trackAt(position);
        // A new TrackLoader is made for each tap; the listener from newLoadListener reports back
        // through onTrackLoaded.
        new TrackLoader(this, audioCache).load(item, newLoadListener(item));
    }

    /** Plays the loaded track, or shows the message that the load callback kept. */
    final void onTrackLoaded(AudioItem item, LoadResult result, String message) {
        stopProgress();
        if (result.hasFailed()) {
            // message is whatever the load callback kept; without one, a generic string is shown.
            lastError = message != null ? message : getString(R.string.unable_to_load_track);
        } else {
            lastError = null;
            playing = item.title;
            // AudioService looks the title up by this index; when no entry of files equals
            // item.filename it is -1 and the track plays without a title.
            int index = Arrays.asList(shownPlaylist.files).indexOf(item.filename);
            startService(new Intent(AudioService.ACTION_PLAY, null, this, AudioService.class)
                    .putExtra(AudioService.EXTRA_TRACK_INDEX, index)
                    .putExtra(AudioService.EXTRA_FILE, result.path));
        }
        refreshControls();
    }

    /** Reads the track's tags off the UI thread and hands them to the version's callbacks. */
    final void showTrackInfo(int position) {
        final AudioItem item = trackAt(position);
        // Read on the UI thread before the worker starts; an empty string means there is no cached
        // copy, so the worker never touches audioCache.
        final String cached = audioCache != null && audioCache.isCached(item.location)
                ? audioCache.getCachedFilePath(item.location) : "";
        // Dialog 3 is the spinner; each of the version's tag callbacks removes it when it runs.
        showDialog(3);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A cached path whose file has since gone counts the same as no cached copy.
                if (cached.isEmpty() || !new File(cached).exists()) {
                    runOnUiThread(newNoInfoCallback(item));
                    return;
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(cached);
                    // extractMetadata returns null for a tag the file lacks, so any of these
                    // fields can be null.
                    final TrackInfo info = new TrackInfo();
                    info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                    info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                    info.date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                    // The listener is built and called on the UI thread, because the version's
                    // callback changes views and dialogs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            newInfoListener(item).onTrackInfo(info);
                        }
                    });
                } catch (RuntimeException e) {
                    runOnUiThread(newInfoFailedCallback());
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        // Nothing is left to free.
                    }
                }
            }
        }).start();
    }

    final void stopProgress() {
        progress.setVisibility(View.GONE);
    }

    /** Shows the track playing, or the last error, in the status line. */
    final void refreshControls() {
        // The error takes precedence over the playing title; with neither set, the line is blank.
        status.setText(lastError != null ? lastError
                : playing != null ? getString(R.string.playing, playing) : "");
    }

    /**
     * Keeps the track info that dialog 2 shows: the non-empty values, one a line. The dialog built
     * for earlier info is dropped, so the next showDialog(2) builds it anew.
     */
    final void setTrackInfo(String... values) {
        ArrayList<String> lines = new ArrayList<>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                lines.add(value);
            }
        }
        trackInfo = TextUtils.join("\n", lines);
        removeDialog(2);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 3 is the spinner shown while tags are read and id 2 the tag text; any other id goes
        // to the base class.
        if (id == 3) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.reading_track_info));
            return dialog;
        }
        if (id == 2) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setMessage(trackInfo)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        return super.onCreateDialog(id);
    }

    /** The grid's cells: each the title of a track. */
    private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a plain TextView padded from resources; the holder is an empty
            // anonymous subclass because RecyclerView.ViewHolder is abstract.
            TextView cell = new TextView(parent.getContext());
            int padding = getResources().getDimensionPixelSize(R.dimen.cell_padding);
            cell.setPadding(padding, padding, padding, padding);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(shownPlaylist.titles[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, not when the cell was bound, so
                    // a cell rebound after a data change loads the track it now shows.
                    loadTrack(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showTrackInfo(holder.getAdapterPosition());
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until the first playlist is shown, so the grid starts empty.
            return shownPlaylist != null ? shownPlaylist.titles.length : 0;
        }
    }
}
