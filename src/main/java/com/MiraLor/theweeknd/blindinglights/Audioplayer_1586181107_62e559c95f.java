/*
 * Attaches the Audioplayer base to a playlist manager class and implements the callbacks the base
 * creates per track. TrackLoadListener keeps the message of a NO_NETWORK or DOWNLOAD_FAILED status
 * on the player in errorMessage. It also passes each load result, together with that message, to
 * the base onTrackLoaded. TrackInfoCallback and NoInfoCallback fill the six track fields: title
 * and description come from the item, and genre, artist and album from a non-null TrackInfo or
 * else "". They save them with setTrackInfo, set showTrackInfo and show dialog 2.
 * InfoFailedCallback removes dialog 3 and shows a long toast.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;
import android.widget.Toast;

/** The player screen of version 1586181107_62e559c95f: the fields and methods its callbacks use. */
public class Audioplayer_1586181107_62e559c95f extends Audioplayer {
    /** The message of the last failed track load. */
    String errorMessage;
    /**
     * Filled only by the info callbacks and consumed by saveTrackInfo in this order; the comment
     * is always "".
     */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription;
    /**
     * Set true after each successful info save; no code here turns it off.
     */
    boolean showTrackInfo;

    public Audioplayer_1586181107_62e559c95f() {
        // Hands the base the manager class that the intent and playlist overrides below also
        // delegate to.
        super(Audioplayer_1586181107_62e559c95f_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586181107_62e559c95f_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1586181107_62e559c95f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586181107_62e559c95f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        return new TrackLoadListener(this, item);
    }

    @Override
    TrackInfoListener newInfoListener(AudioItem item) {
        return new TrackInfoCallback(this, item);
    }

    @Override
    Runnable newNoInfoCallback(AudioItem item) {
        return new NoInfoCallback(this, item);
    }

    @Override
    Runnable newInfoFailedCallback() {
        return new InfoFailedCallback(this);
    }

    void onTrackLoaded(AudioItem item, LoadResult result) {
        // Nothing resets errorMessage, so the value passed can be null or come from an earlier
        // load.
        onTrackLoaded(item, result, errorMessage);
    }

    void saveTrackInfo() {
        setTrackInfo(trackTitle, trackArtist, trackAlbum,
                trackGenre, trackComment, trackDescription);
    }

    static final class TrackLoadListener implements TrackLoader.LoadListener {
        final AudioItem item;
        final Audioplayer_1586181107_62e559c95f player;

        TrackLoadListener(Audioplayer_1586181107_62e559c95f player, AudioItem item) {
            this.player = player;
            this.item = item;
        }

        @Override
        public final void onLoaded(LoadResult result) {
            // Reports against the item this listener was created with.
            player.onTrackLoaded(item, result);
        }

        @Override
        public final void onStatus(String message, int code) {
            // Only codes -3 and -1 store the message on the player; other codes are ignored.
            if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
                player.errorMessage = message;
            }
        }
    }

    static final class TrackInfoCallback implements TrackInfoListener {
        final AudioItem item;
        final Audioplayer_1586181107_62e559c95f player;

        TrackInfoCallback(Audioplayer_1586181107_62e559c95f player, AudioItem item) {
            this.player = player;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo info) {
            player.removeDialog(3);
            player.stopProgress();
            player.trackTitle = item.title;
            // Artist, album and genre fall back to "" when the reply is null, so the dialog still
            // opens.
            if (info != null) {
                player.trackArtist = info.artist;
                player.trackAlbum = info.album;
                player.trackGenre = info.genre;
            } else {
                player.trackArtist = "";
                player.trackAlbum = "";
                player.trackGenre = "";
            }
            player.trackComment = "";
            player.trackDescription = item.description;
            // Must follow the field assignments, since it reads the fields at call time.
            player.saveTrackInfo();
            player.showTrackInfo = true;
            player.refreshControls();
            player.showDialog(2);
        }
    }

    static final class NoInfoCallback implements Runnable {
        final AudioItem item;
        final Audioplayer_1586181107_62e559c95f player;

        NoInfoCallback(Audioplayer_1586181107_62e559c95f player, AudioItem item) {
            this.player = player;
            this.item = item;
        }

        @Override
        public final void run() {
            player.removeDialog(3);
            player.stopProgress();
            // Controls are refreshed before the fields and showTrackInfo are updated, unlike in
            // TrackInfoCallback.
            player.refreshControls();
            player.trackTitle = item.title;
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackGenre = "";
            player.trackComment = "";
            player.trackDescription = item.description;
            player.saveTrackInfo();
            player.showTrackInfo = true;
            player.showDialog(2);
        }
    }

    static final class InfoFailedCallback implements Runnable {
        final Audioplayer_1586181107_62e559c95f player;

        InfoFailedCallback(Audioplayer_1586181107_62e559c95f player) {
            this.player = player;
        }

        @Override
        public final void run() {
            // Dialog 3 is dismissed before the toast is shown.
            player.removeDialog(3);
            // The progress indicator, the track fields and showTrackInfo are all left as they
            // were.
            Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
