package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;

/** The player screen of version 1586098871_b45427672f: the fields and methods its callbacks use. */
public class Audioplayer_1586098871_b45427672f extends Audioplayer {
    /** The message of the last failed track load. */
    String loadMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    boolean trackInfoReady;

    public Audioplayer_1586098871_b45427672f() {
        super(Audioplayer_1586098871_b45427672f_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586098871_b45427672f_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1586098871_b45427672f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586098871_b45427672f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        return new PlaylistLoadCallback(this, item);
    }

    @Override
    TrackInfoListener newInfoListener(AudioItem item) {
        return new TrackInfoCallback(this, item);
    }

    @Override
    Runnable newNoInfoCallback(AudioItem item) {
        return new ShowTrackRunnable(this, item);
    }

    @Override
    Runnable newInfoFailedCallback() {
        return new ShowErrorRunnable(this);
    }

    void onTrackLoaded(AudioItem item, LoadResult result) {
        onTrackLoaded(item, result, loadMessage);
    }

    void saveTrackInfo() {
        setTrackInfo(infoTitle, infoArtist, infoAlbum,
                infoGenre, infoComment, infoLocation);
    }
}
