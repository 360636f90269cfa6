/*
 * Plugs one playlist manager class into the Audioplayer base and supplies the callbacks through
 * which loading and track info results return to this activity. Each factory override creates a
 * new callback that holds this activity as outer and, where relevant, the AudioItem. A
 * failure-coded status stores its text in loadMessage, which onTrackLoaded then forwards with the
 * result. The two info callbacks fill six info fields, store them through setTrackInfo, set
 * trackInfoReady and show dialog 2; InfoFailedCallback just removes dialog 3 and shows a toast.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;
import android.widget.Toast;

/** The player screen of version 1586098871_b45427672f: the fields and methods its callbacks use. */
public class Audioplayer_1586098871_b45427672f extends Audioplayer {
    /** The message of the last failed track load. */
    String loadMessage;
    /**
     * Only the info callbacks in this file write these; infoComment is always empty there, and
     * infoLocation comes from the item.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    /**
     * Both info callbacks set it to true; this file never sets it to false.
     */
    boolean trackInfoReady;

    public Audioplayer_1586098871_b45427672f() {
        // Hands the manager's Class object to the base constructor.
        super(Audioplayer_1586098871_b45427672f_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586098871_b45427672f_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // Playlist reads and writes go through static manager methods rather than fields of this
        // activity.
        return Audioplayer_1586098871_b45427672f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586098871_b45427672f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        // A fresh listener for each load, bound to this activity and the given item.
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
        // Appends loadMessage, which holds the last failure-coded status or null if none has been
        // stored.
        onTrackLoaded(item, result, loadMessage);
    }

    void saveTrackInfo() {
        // Passed by position, so the order here decides which value fills each setTrackInfo
        // parameter.
        setTrackInfo(infoTitle, infoArtist, infoAlbum,
                infoGenre, infoComment, infoLocation);
    }

    /**
     * Keeps final references to the activity and item, so each listener serves exactly one load.
     */
    static final class TrackLoadListener
            implements TrackLoader.LoadListener {
        final Audioplayer_1586098871_b45427672f outer;

        final AudioItem item;

        TrackLoadListener(Audioplayer_1586098871_b45427672f activity, AudioItem audioitem) {
            outer = activity;
            item = audioitem;
        }

        @Override
        public final void onLoaded(LoadResult loadresult) {
            outer.onTrackLoaded(item, loadresult);
        }

        @Override
        public final void onStatus(String message, int code) {
            // Other codes do not touch loadMessage, so an earlier message is kept.
            if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
                outer.loadMessage = message;
            }
        }
    }

    static final class TrackInfoCallback
            implements TrackInfoListener {
        final Audioplayer_1586098871_b45427672f outer;

        final AudioItem item;

        TrackInfoCallback(Audioplayer_1586098871_b45427672f activity,
                          AudioItem audioitem) {
            outer = activity;
            item = audioitem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackinfo) {
            // Removing dialog 3 and stopping progress happen on both the null and the non-null
            // path.
            outer.removeDialog(3);
            outer.stopProgress();
            // The title is always the item's, even when trackinfo carries data.
            outer.infoTitle = item.title;
            // A null trackinfo leads to empty strings, not nulls, for artist, album and genre.
            if (trackinfo != null) {
                outer.infoArtist = trackinfo.artist;
                outer.infoAlbum = trackinfo.album;
                outer.infoGenre = trackinfo.genre;
            } else {
                outer.infoArtist = "";
                outer.infoAlbum = "";
                outer.infoGenre = "";
            }
            // The comment is cleared on both paths, so nothing from trackinfo reaches that slot.
            outer.infoComment = "";
            outer.infoLocation = item.location;
            // Storage comes before trackInfoReady is set and refreshControls is called.
            outer.saveTrackInfo();
            outer.trackInfoReady = true;
            outer.refreshControls();
            // Dialog 2 is shown last, once the info has been saved.
            outer.showDialog(2);
        }
    }

    static final class NoInfoCallback
            implements Runnable {
        final Audioplayer_1586098871_b45427672f outer;

        final AudioItem item;

        NoInfoCallback(Audioplayer_1586098871_b45427672f activity,
                          AudioItem audioitem) {
            outer = activity;
            item = audioitem;
        }

        @Override
        public final void run() {
            outer.removeDialog(3);
            outer.stopProgress();
            // refreshControls is called before the fields and trackInfoReady change here, while
            // TrackInfoCallback calls it afterwards.
            outer.refreshControls();
            outer.infoTitle = item.title;
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
            outer.infoComment = "";
            outer.infoLocation = item.location;
            outer.saveTrackInfo();
            outer.trackInfoReady = true;
            outer.showDialog(2);
        }
    }

    /**
     * Holds only the activity; on failure it does not call stopProgress and leaves the info fields
     * unchanged.
     */
    static final class InfoFailedCallback
            implements Runnable {
        final Audioplayer_1586098871_b45427672f outer;

        InfoFailedCallback(Audioplayer_1586098871_b45427672f activity) {
            outer = activity;
        }

        @Override
        public final void run() {
            outer.removeDialog(3);
            // Uses the activity as the Context and a string resource as the text, shown for the
            // long duration.
            Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
