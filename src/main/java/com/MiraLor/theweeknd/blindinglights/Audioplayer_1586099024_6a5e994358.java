package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;

/** The player screen of version 1586099024_6a5e994358: the fields and methods its callbacks use. */
public class Audioplayer_1586099024_6a5e994358 extends Audioplayer {
    /** The message of the last failed track load. */
    String loadErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoFilename;
    boolean showingTrackInfo;

    public Audioplayer_1586099024_6a5e994358() {
        super(Audioplayer_1586099024_6a5e994358_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586099024_6a5e994358_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1586099024_6a5e994358_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586099024_6a5e994358_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1586099024_6a5e994358$16(this, item);
    }

    @Override
    TrackInfoListener newInfoListener(AudioItem item) {
        return new Audioplayer_1586099024_6a5e994358$17(this, item);
    }

    @Override
    Runnable newNoInfoCallback(AudioItem item) {
        return new Audioplayer_1586099024_6a5e994358$18(this, item);
    }

    @Override
    Runnable newInfoFailedCallback() {
        return new Audioplayer_1586099024_6a5e994358$19(this);
    }

    void onTrackLoaded(AudioItem item, LoadResult result) {
        onTrackLoaded(item, result, loadErrorMessage);
    }

    void saveTrackInfo() {
        setTrackInfo(infoTitle, infoArtist, infoAlbum,
                infoYear, infoComment, infoFilename);
    }
}
