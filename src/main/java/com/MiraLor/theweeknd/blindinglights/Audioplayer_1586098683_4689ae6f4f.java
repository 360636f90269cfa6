/*
 * Ties the generic Audioplayer to one playlist manager class and provides the listener objects
 * that feed load and info results back into this activity. The factory overrides hand out a new
 * listener per call, each holding this activity and usually the AudioItem concerned. onStatus
 * keeps the message of a network or download failure in errorMessage, and onLoaded later passes it
 * through onTrackLoaded. The info callbacks fill infoTitle through infoPath, save them via
 * setTrackInfo, mark infoReady and open dialog 2, while InfoFailedCallback only closes dialog 3
 * and shows a toast.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;
import android.widget.Toast;

/** The player screen of version 1586098683_4689ae6f4f: the fields and methods its callbacks use. */
public class Audioplayer_1586098683_4689ae6f4f extends Audioplayer {
    /** The message of the last failed track load. */
    String errorMessage;
    /**
     * Filled by the two info callbacks only; infoComment is set to empty by both, and infoPath is
     * copied from item.path.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath;
    /**
     * Becomes true in both info callbacks and is never reset within this file.
     */
    boolean infoReady;

    public Audioplayer_1586098683_4689ae6f4f() {
        // The base constructor is given the manager's Class object.
        super(Audioplayer_1586098683_4689ae6f4f_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586098683_4689ae6f4f_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // The current playlist lives behind static methods of the manager class, not in this
        // instance.
        return Audioplayer_1586098683_4689ae6f4f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586098683_4689ae6f4f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        // Returns a new listener on each call, tied to this activity and the item being loaded.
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
        // The stored failure message is appended; it stays the field's default null until onStatus
        // stores one.
        onTrackLoaded(item, result, errorMessage);
    }

    void saveTrackInfo() {
        // The six values go to setTrackInfo by position, in the order written here.
        setTrackInfo(infoTitle, infoArtist, infoAlbum,
                infoGenre, infoComment, infoPath);
    }

    /**
     * Relays loader events to the activity given at construction, keeping item alongside so the
     * result is matched to its track.
     */
    static final class TrackLoadListener implements TrackLoader.LoadListener {
        final Audioplayer_1586098683_4689ae6f4f activity;
        final AudioItem item;

        TrackLoadListener(final Audioplayer_1586098683_4689ae6f4f activity, final AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onLoaded(final LoadResult loadResult) {
            // Delegates to the activity, which adds errorMessage before calling the base handler.
            activity.onTrackLoaded(item, loadResult);
        }

        @Override
        public final void onStatus(final String message, final int code) {
            // Only these two codes store the message; any other code leaves the previous message
            // in place.
            if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
                this.activity.errorMessage = message;
            }
        }
    }

    static final class TrackInfoCallback implements TrackInfoListener {
        final Audioplayer_1586098683_4689ae6f4f activity;
        final AudioItem item;

        TrackInfoCallback(final Audioplayer_1586098683_4689ae6f4f activity, final AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(final TrackInfo information) {
            // Closing dialog 3 and stopping progress come first, regardless of whether information
            // is null.
            this.activity.removeDialog(3);
            this.activity.stopProgress();
            // The title always comes from the item, not from information.
            this.activity.infoTitle = this.item.title;
            // When information is null, the else branch stores empty strings for artist, album and
            // genre.
            if (information != null) {
                this.activity.infoArtist = information.artist;
                this.activity.infoAlbum = information.album;
                this.activity.infoGenre = information.genre;
            }
            else {
                this.activity.infoArtist = "";
                this.activity.infoAlbum = "";
                this.activity.infoGenre = "";
            }
            this.activity.infoComment = "";
            // item.path is dereferenced without a check, so item must not be null.
            this.activity.infoPath = this.item.path;
            // Saved before infoReady is set and refreshControls is called, so both follow the
            // stored info.
            this.activity.saveTrackInfo();
            this.activity.infoReady = true;
            this.activity.refreshControls();
            // Dialog 2 opens only after all fields are filled and saved.
            this.activity.showDialog(2);
        }
    }

    /**
     * Fallback used when no track info is available. It fills the same fields as the track info callback,
     * with only the item's title and path, and still shows dialog 2.
     */
    static final class NoInfoCallback implements Runnable {
        final Audioplayer_1586098683_4689ae6f4f activity;
        final AudioItem item;

        NoInfoCallback(final Audioplayer_1586098683_4689ae6f4f activity, final AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void run() {
            this.activity.removeDialog(3);
            this.activity.stopProgress();
            // Here refreshControls runs before the fields and infoReady are updated, unlike
            // TrackInfoCallback, which calls it after setting them.
            this.activity.refreshControls();
            this.activity.infoTitle = this.item.title;
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
            this.activity.infoComment = "";
            this.activity.infoPath = this.item.path;
            this.activity.saveTrackInfo();
            this.activity.infoReady = true;
            this.activity.showDialog(2);
        }
    }

    /**
     * Takes only the activity, since on failure nothing about the track is recorded; it also does
     * not call stopProgress.
     */
    static final class InfoFailedCallback implements Runnable {
        final Audioplayer_1586098683_4689ae6f4f activity;

        InfoFailedCallback(final Audioplayer_1586098683_4689ae6f4f activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            this.activity.removeDialog(3);
            // The activity is the toast's Context, and the message is shown for the long duration.
            Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
