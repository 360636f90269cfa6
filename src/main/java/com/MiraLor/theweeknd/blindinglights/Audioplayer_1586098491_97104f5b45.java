/*
 * Binds the Audioplayer base to its own playlist manager class and builds the callbacks that
 * report loading and track info into this activity's fields. Every listener keeps the activity as
 * owner and, except the failure callback, the AudioItem it was made for. Load failures report
 * through onStatus, which saves the message in errorMessage; onLoaded then forwards that message
 * with the result. When info arrives, or when none exists, the six track fields are filled, passed
 * to setTrackInfo, showingTrackInfo is set and dialog 2 opens; if fetching fails, dialog 3 closes
 * and a toast appears.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;
import android.widget.Toast;

/** The player screen of version 1586098491_97104f5b45: the fields and methods its callbacks use. */
public class Audioplayer_1586098491_97104f5b45 extends Audioplayer {
    /** The message of the last failed track load. */
    String errorMessage;
    /**
     * Written only by the info callbacks in this file; trackComment is always empty there, and
     * trackDescription comes from the item.
     */
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackDescription;
    /**
     * Both info callbacks set this to true; no code in this file clears it.
     */
    boolean showingTrackInfo;

    public Audioplayer_1586098491_97104f5b45() {
        // Passes the manager's Class object to the base constructor.
        super(Audioplayer_1586098491_97104f5b45_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586098491_97104f5b45_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // Playlist access is delegated to static methods of the manager class, so this activity
        // holds no playlist of its own.
        return Audioplayer_1586098491_97104f5b45_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586098491_97104f5b45_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        // Each call creates a fresh listener bound to this activity and the given item.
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
        // Adds the stored failure message, which is null until a matching status has been
        // received.
        onTrackLoaded(item, result, errorMessage);
    }

    void saveTrackInfo() {
        // Arguments are positional; reordering the fields here changes what setTrackInfo receives
        // in each slot.
        setTrackInfo(trackTitle, trackArtist, trackAlbum,
                trackYear, trackComment, trackDescription);
    }

    /**
     * Keeps the activity and the item in final fields, so one listener always reports to the same
     * pair.
     */
    static final class TrackLoadListener
            implements TrackLoader.LoadListener {

        TrackLoadListener(Audioplayer_1586098491_97104f5b45 audioplayer, AudioItem audioitem) {
            owner = audioplayer;
            item = audioitem;
        }

        @Override
        public final void onLoaded(LoadResult result) {
            // Forwards to the two-argument onTrackLoaded above, which appends errorMessage.
            owner.onTrackLoaded(item, result);
        }

        @Override
        public final void onStatus(String message, int code) {
            // Only codes -3 and -1 record the message; all other codes are ignored.
            if(code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
                owner.errorMessage = message;
            }
        }

        final Audioplayer_1586098491_97104f5b45 owner;
        final AudioItem item;
    }

    static final class TrackInfoCallback
            implements TrackInfoListener{

        TrackInfoCallback(Audioplayer_1586098491_97104f5b45 audioplayer, AudioItem audioitem) {
            owner = audioplayer;
            item = audioitem;
        }

        @Override
        public final void onTrackInfo(TrackInfo info) {
            // Dialog 3 is closed and stopProgress called up front, on both the null and the
            // non-null path.
            owner.removeDialog(3);
            owner.stopProgress();
            // The title is taken from the item even when info is present.
            owner.trackTitle = item.title;
            // Null info gives empty strings for artist, album and year rather than nulls.
            if(info != null) {
                owner.trackArtist = info.artist;
                owner.trackAlbum = info.album;
                owner.trackYear = info.year;
            } else {
                owner.trackArtist = "";
                owner.trackAlbum = "";
                owner.trackYear = "";
            }
            owner.trackComment = "";
            // item is read without a null check here and above, so it must be non-null.
            owner.trackDescription = item.description;
            // Stored before showingTrackInfo is set and refreshControls is called.
            owner.saveTrackInfo();
            owner.showingTrackInfo = true;
            owner.refreshControls();
            // Shown only after the info has been saved.
            owner.showDialog(2);
        }

        final Audioplayer_1586098491_97104f5b45 owner;
        final AudioItem item;
    }

    static final class NoInfoCallback
            implements Runnable {

        NoInfoCallback(Audioplayer_1586098491_97104f5b45 audioplayer, AudioItem audioitem) {
            owner = audioplayer;
            item = audioitem;
        }

        @Override
        public final void run() {
            owner.removeDialog(3);
            owner.stopProgress();
            // refreshControls runs here while the fields and flag still hold their earlier values,
            // whereas TrackInfoCallback calls it after setting them.
            owner.refreshControls();
            owner.trackTitle = item.title;
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
            owner.trackComment = "";
            owner.trackDescription = item.description;
            owner.saveTrackInfo();
            owner.showingTrackInfo = true;
            owner.showDialog(2);
        }

        final Audioplayer_1586098491_97104f5b45 owner;
        final AudioItem item;
    }

    /**
     * Carries no item, because on failure it only closes dialog 3 and shows a message, without
     * calling stopProgress or changing the track fields.
     */
    static final class InfoFailedCallback
            implements Runnable {

        InfoFailedCallback(Audioplayer_1586098491_97104f5b45 audioplayer) {
            owner = audioplayer;
        }

        @Override
        public final void run() {
            owner.removeDialog(3);
            // The owner activity is the toast's Context; the message comes from a string resource
            // and shows for the long duration.
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        final Audioplayer_1586098491_97104f5b45 owner;
    }
}
