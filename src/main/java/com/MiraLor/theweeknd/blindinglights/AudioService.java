/*
 * Plays one track at a time through a MediaPlayer in a started service. The playlist services
 * store the playlist in a static field, and PLAY reads that field only to find the title; the file
 * to play comes in the intent. Each PLAY releases any current player before starting the new one,
 * and STOP releases it and stops the service. playingTitle is set only after playback starts and
 * cleared whenever the player is released.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * The app's playback service. The playlist services hand it the playlist to play from; a PLAY
 * intent names a track of it by TRACK_INDEX and the FILE to play, and STOP ends playback.
 */
public class AudioService extends Service {
    public static final String ACTION_PLAY = "com.MiraLor.theweeknd.blindinglights.AudioService.action.PLAY";
    public static final String ACTION_STOP = "com.MiraLor.theweeknd.blindinglights.AudioService.action.STOP";
    public static final String EXTRA_TRACK_INDEX = "com.MiraLor.theweeknd.blindinglights.AudioService.extra.TRACK_INDEX";
    public static final String EXTRA_FILE = "com.MiraLor.theweeknd.blindinglights.AudioService.extra.FILE";

    /**
     * Both callbacks below replace it whole; onStartCommand copies it to a local first, so the
     * bounds check and the title lookup use the same playlist.
     */
    static volatile Playlist playlist;
    /** The title of the track playing, or null. */
    static volatile String playingTitle;
    /**
     * Null when nothing is loaded; it is touched only from service callbacks, which run on the
     * main thread.
     */
    MediaPlayer player;

    public static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    public static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // A missing index (default -1), an index out of range, or no playlist yet still plays
            // the file, but with a null title; for example index 5 of a 3-track playlist gives
            // null.
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            Playlist tracks = playlist;
            play(intent.getStringExtra(EXTRA_FILE),
                    tracks != null && index >= 0 && index < tracks.titles.length ? tracks.titles[index] : null);
        } else if (ACTION_STOP.equals(action)) {
            stopPlaying();
            stopSelf();
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated to resume
        // playback.
        return START_NOT_STICKY;
    }

    private void play(String file, String title) {
        // Releasing first keeps at most one MediaPlayer alive at a time.
        stopPlaying();
        player = new MediaPlayer();
        try {
            player.setDataSource(file);
            // prepare() is synchronous, so it blocks the main thread until the file is ready.
            player.prepare();
            player.start();
            playingTitle = title;
        } catch (IOException e) {
            // A file that can't be opened or prepared releases the half-built player and clears
            // the title; the caller gets no error back.
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingTitle = null;
    }

    @Override
    public void onDestroy() {
        stopPlaying();
        super.onDestroy();
    }
}
