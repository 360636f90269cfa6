package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;

/** The player screen of version 1586099320_076bca00f6: the fields and methods its callbacks use. */
public class Audioplayer_1586099320_076bca00f6 extends Audioplayer {
    /** The message of the last failed track load. */
    String lastErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    boolean trackInfoShown;

    public Audioplayer_1586099320_076bca00f6() {
        super(Audioplayer_1586099320_076bca00f6_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586099320_076bca00f6_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1586099320_076bca00f6_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586099320_076bca00f6_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1586099320_076bca00f6$16(this, item);
    }

    @Override
    TrackInfoListener newInfoListener(AudioItem item) {
        return new Audioplayer_1586099320_076bca00f6$17(this, item);
    }

    @Override
    Runnable newNoInfoCallback(AudioItem item) {
        return new Audioplayer_1586099320_076bca00f6$18(this, item);
    }

    @Override
    Runnable newInfoFailedCallback() {
        return new Audioplayer_1586099320_076bca00f6$19(this);
    }

    void onTrackLoaded(AudioItem item, LoadResult result) {
        onTrackLoaded(item, result, lastErrorMessage);
    }

    void saveTrackInfo() {
        setTrackInfo(infoTitle, infoArtist, infoAlbum,
                infoGenre, infoComment, infoLocation);
    }
}
