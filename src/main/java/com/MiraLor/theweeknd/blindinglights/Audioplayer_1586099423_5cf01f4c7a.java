/*
 * Plugs one playlist manager class into the Audioplayer base and supplies the callbacks the base
 * asks for. Load status and results pass through TrackLoadListener. It keeps the message of a
 * NO_NETWORK or DOWNLOAD_FAILED status in errorMessage, which onTrackLoaded later hands to the
 * base together with the result. Either info callback fills six track fields from the item and,
 * when present, the TrackInfo. It then saves them with setTrackInfo, marks trackInfoLoaded,
 * refreshes controls and opens dialog 2. The failure callback removes dialog 3 and shows a long
 * toast.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;
import android.widget.Toast;

/** The player screen of version 1586099423_5cf01f4c7a: the fields and methods its callbacks use. */
public class Audioplayer_1586099423_5cf01f4c7a extends Audioplayer {
    /** The message of the last failed track load. */
    String errorMessage;
    /**
     * Year comes from the TrackInfo, description from the AudioItem, and the comment is always set
     * to "". Only saveTrackInfo reads these fields, in this declared order.
     */
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackDescription;
    /**
     * Becomes true after either info callback saves the fields; this class never resets it.
     */
    boolean trackInfoLoaded;

    public Audioplayer_1586099423_5cf01f4c7a() {
        // The same manager class also serves createLoadIntent and the two playlist accessors
        // below.
        super(Audioplayer_1586099423_5cf01f4c7a_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586099423_5cf01f4c7a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1586099423_5cf01f4c7a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586099423_5cf01f4c7a_PlaylistManager.setCurrentPlaylist(playlist);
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
        // errorMessage is not cleared after being passed on, so it can be null or still hold an
        // earlier load's message.
        onTrackLoaded(item, result, errorMessage);
    }

    void saveTrackInfo() {
        setTrackInfo(trackTitle, trackArtist, trackAlbum,
                trackYear, trackComment, trackDescription);
    }

    static final class TrackLoadListener implements TrackLoader.LoadListener {
        final Audioplayer_1586099423_5cf01f4c7a outer;
        final AudioItem item;

        TrackLoadListener(Audioplayer_1586099423_5cf01f4c7a activity, AudioItem audioItem) {
            this.outer = activity;
            this.item = audioItem;
        }

        @Override
        public final void onLoaded(LoadResult loadResult) {
            // The item is the one this listener was built for, not one read from the result.
            outer.onTrackLoaded(this.item, loadResult);
        }

        @Override
        public final void onStatus(String message, int code) {
            // Only the codes -3 and -1 are kept as the error message; other codes are ignored.
            if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
                outer.errorMessage = message;
            }
        }
    }

    static final class TrackInfoCallback implements TrackInfoListener {
        final Audioplayer_1586099423_5cf01f4c7a outer;
        final AudioItem item;

        TrackInfoCallback(Audioplayer_1586099423_5cf01f4c7a activity, AudioItem audioItem) {
            this.outer = activity;
            this.item = audioItem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            outer.removeDialog(3);
            outer.stopProgress();
            outer.trackTitle = this.item.title;
            // With no reply, artist, album and year become "" so that setTrackInfo never receives
            // null for them.
            if (trackInfo != null) {
                outer.trackArtist = trackInfo.artist;
                outer.trackAlbum = trackInfo.album;
                outer.trackYear = trackInfo.year;
            } else {
                outer.trackArtist = "";
                outer.trackAlbum = "";
                outer.trackYear = "";
            }
            outer.trackComment = "";
            outer.trackDescription = this.item.description;
            // Every field is assigned before this call, since it copies them into setTrackInfo.
            outer.saveTrackInfo();
            outer.trackInfoLoaded = true;
            outer.refreshControls();
            outer.showDialog(2);
        }
    }

    static final class NoInfoCallback implements Runnable {
        final Audioplayer_1586099423_5cf01f4c7a outer;
        final AudioItem item;

        NoInfoCallback(Audioplayer_1586099423_5cf01f4c7a activity, AudioItem audioItem) {
            this.outer = activity;
            this.item = audioItem;
        }

        @Override
        public final void run() {
            outer.removeDialog(3);
            outer.stopProgress();
            outer.trackTitle = this.item.title;
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
            outer.trackComment = "";
            outer.trackDescription = this.item.description;
            outer.saveTrackInfo();
            outer.trackInfoLoaded = true;
            // In this class both info callbacks save and set the flag before refreshing controls.
            outer.refreshControls();
            outer.showDialog(2);
        }
    }

    static final class InfoFailedCallback implements Runnable {
        final Audioplayer_1586099423_5cf01f4c7a outer;

        InfoFailedCallback(Audioplayer_1586099423_5cf01f4c7a activity) {
            this.outer = activity;
        }

        @Override
        public final void run() {
            // Closes dialog 3 and shows no details dialog.
            outer.removeDialog(3);
            // The track fields, trackInfoLoaded and the progress indicator stay as they were.
            Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
