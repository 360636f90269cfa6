package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;

/** The player screen of version 1586098184_ae187c9554: the fields and methods its callbacks use. */
public class Audioplayer_1586098184_ae187c9554 extends Audioplayer {
    /** The message of the last failed track load. */
    String errorMessage;
    String trackTitle, trackArtist, trackAlbum, trackDate, trackComment, trackFilename;
    boolean trackInfoShown;

    public Audioplayer_1586098184_ae187c9554() {
        super(Audioplayer_1586098184_ae187c9554_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586098184_ae187c9554_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1586098184_ae187c9554_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586098184_ae187c9554_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1586098184_ae187c9554$16(this, item);
    }

    @Override
    TrackInfoListener newInfoListener(AudioItem item) {
        return new Audioplayer_1586098184_ae187c9554$17(this, item);
    }

    @Override
    Runnable newNoInfoCallback(AudioItem item) {
        return new Audioplayer_1586098184_ae187c9554$18(this, item);
    }

    @Override
    Runnable newInfoFailedCallback() {
        return new Audioplayer_1586098184_ae187c9554$19(this);
    }

    void onTrackLoaded(AudioItem item, LoadResult result) {
        onTrackLoaded(item, result, errorMessage);
    }

    void saveTrackInfo() {
        setTrackInfo(trackTitle, trackArtist, trackAlbum,
                trackDate, trackComment, trackFilename);
    }
}
