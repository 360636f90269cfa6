package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;

/** The player screen of version 1586098491_97104f5b45: the fields and methods its callbacks use. */
public class Audioplayer_1586098491_97104f5b45 extends Audioplayer {
    /** The message of the last failed track load. */
    String errorMessage;
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackDescription;
    boolean showingTrackInfo;

    public Audioplayer_1586098491_97104f5b45() {
        super(Audioplayer_1586098491_97104f5b45_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586098491_97104f5b45_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1586098491_97104f5b45_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586098491_97104f5b45_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1586098491_97104f5b45$16(this, item);
    }

    @Override
    TrackInfoListener newInfoListener(AudioItem item) {
        return new Audioplayer_1586098491_97104f5b45$17(this, item);
    }

    @Override
    Runnable newNoInfoCallback(AudioItem item) {
        return new Audioplayer_1586098491_97104f5b45$18(this, item);
    }

    @Override
    Runnable newInfoFailedCallback() {
        return new Audioplayer_1586098491_97104f5b45$19(this);
    }

    void onTrackLoaded(AudioItem item, LoadResult result) {
        onTrackLoaded(item, result, errorMessage);
    }

    void saveTrackInfo() {
        setTrackInfo(trackTitle, trackArtist, trackAlbum,
                trackYear, trackComment, trackDescription);
    }
}
