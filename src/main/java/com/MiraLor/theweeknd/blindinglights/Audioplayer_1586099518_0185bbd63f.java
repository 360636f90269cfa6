/*
 * Binds the Audioplayer base to a playlist manager whose playlist accessors are named
 * getLoadedPlaylist and setLoadedPlaylist, and provides its load and info callbacks.
 * TrackLoadListener keeps the message of a NO_NETWORK or DOWNLOAD_FAILED status in errorMessage,
 * then sends each load result with that message to the base onTrackLoaded. TrackInfoCallback and
 * NoInfoCallback copy the item's title and location, plus artist, album and genre from a non-null
 * TrackInfo. They save all six fields with setTrackInfo, set trackInfoReady and show dialog 2.
 * InfoFailedCallback just removes dialog 3 and shows a long toast.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;
import android.widget.Toast;

/** The player screen of version 1586099518_0185bbd63f: the fields and methods its callbacks use. */
public class Audioplayer_1586099518_0185bbd63f extends Audioplayer {
    /** The message of the last failed track load. */
    String errorMessage;
    /**
     * Read together by saveTrackInfo; the comment field is always set to "" and the location is
     * taken from the item.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    /**
     * Both info callbacks set this true after saving; it is never cleared in this class.
     */
    boolean trackInfoReady;

    public Audioplayer_1586099518_0185bbd63f() {
        super(Audioplayer_1586099518_0185bbd63f_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586099518_0185bbd63f_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // The getter and the setter below both go through the loaded-playlist accessors of the
        // same manager.
        return Audioplayer_1586099518_0185bbd63f_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586099518_0185bbd63f_PlaylistManager.setLoadedPlaylist(playlist);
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
        // errorMessage may be null or stale here, since no code in this class resets it between
        // loads.
        onTrackLoaded(item, result, errorMessage);
    }

    void saveTrackInfo() {
        setTrackInfo(infoTitle, infoArtist, infoAlbum,
                infoGenre, infoComment, infoLocation);
    }

    /**
     * Forwards load results for one item to its owner and records the error message.
     */
    static final class TrackLoadListener implements TrackLoader.LoadListener {

       final Audioplayer_1586099518_0185bbd63f owner;
        final AudioItem item;

        TrackLoadListener(Audioplayer_1586099518_0185bbd63f activity, AudioItem audioItem) {
            owner = activity;
            item = audioItem;
        }

       @Override
       public final void onLoaded(LoadResult loadResult) {
          owner.onTrackLoaded(item, loadResult);
        }

       @Override
       public final void onStatus(String message, int code) {
          // Only codes -3 and -1 update the owner's error message; others are ignored.
          if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
             // Other codes do not touch errorMessage.
             owner.errorMessage = message;
          }
       }
    }

    static final class TrackInfoCallback implements TrackInfoListener {

        final Audioplayer_1586099518_0185bbd63f owner;
        final AudioItem item;

        TrackInfoCallback(Audioplayer_1586099518_0185bbd63f activity, AudioItem audioItem) {
            owner = activity;
            item = audioItem;
        }

        @Override
        public final void onTrackInfo(TrackInfo info) {
            owner.removeDialog(3);
            owner.stopProgress();
            owner.infoTitle = item.title;
            // A null reply keeps the flow going, with artist, album and genre filled as empty
            // strings.
            if (info != null) {
                owner.infoArtist = info.artist;
                owner.infoAlbum = info.album;
                owner.infoGenre = info.genre;
            } else {
                owner.infoArtist = "";
                owner.infoAlbum = "";
                owner.infoGenre = "";
            }
            owner.infoComment = "";
            owner.infoLocation = item.location;
            // Placed after the last field assignment, because setTrackInfo gets the current field
            // values.
            owner.saveTrackInfo();
            owner.trackInfoReady = true;
            owner.refreshControls();
            owner.showDialog(2);
        }
    }

    static final class NoInfoCallback implements Runnable {

        final Audioplayer_1586099518_0185bbd63f owner;
        final AudioItem item;

        NoInfoCallback(Audioplayer_1586099518_0185bbd63f activity, AudioItem audioItem) {
            owner = activity;
            item = audioItem;
        }

        @Override
        public final void run() {
            owner.removeDialog(3);
            owner.stopProgress();
            // Here controls are refreshed before the fields and trackInfoReady change;
            // TrackInfoCallback does it afterwards.
            owner.refreshControls();
            owner.infoTitle = item.title;
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
            owner.infoComment = "";
            owner.infoLocation = item.location;
            owner.saveTrackInfo();
            owner.trackInfoReady = true;
            owner.showDialog(2);
        }
    }

    static final class InfoFailedCallback implements Runnable {

        final Audioplayer_1586099518_0185bbd63f owner;

        InfoFailedCallback(Audioplayer_1586099518_0185bbd63f activity) {
            owner = activity;
        }

        @Override
        public final void run() {
            owner.removeDialog(3);
            // Neither stopProgress nor any field or flag change happens on this path.
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
