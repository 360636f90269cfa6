package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;

/** The player screen of version 1586098281_2b1681d875: the fields and methods its callbacks use. */
public class Audioplayer_1586098281_2b1681d875 extends Audioplayer {
    /** The message of the last failed track load. */
    String errorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    boolean showTrackInfo;

    public Audioplayer_1586098281_2b1681d875() {
        super(Audioplayer_1586098281_2b1681d875_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586098281_2b1681d875_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1586098281_2b1681d875_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586098281_2b1681d875_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1586098281_2b1681d875$16(this, item);
    }

    @Override
    TrackInfoListener newInfoListener(AudioItem item) {
        return new Audioplayer_1586098281_2b1681d875$17(this, item);
    }

    @Override
    Runnable newNoInfoCallback(AudioItem item) {
        return new Audioplayer_1586098281_2b1681d875$18(this, item);
    }

    @Override
    Runnable newInfoFailedCallback() {
        return new Audioplayer_1586098281_2b1681d875$19(this);
    }

    void onTrackLoaded(AudioItem item, LoadResult result) {
        onTrackLoaded(item, result, errorMessage);
    }

    void saveTrackInfo() {
        setTrackInfo(infoTitle, infoArtist, infoAlbum,
                infoGenre, infoComment, infoLocation);
    }
}
