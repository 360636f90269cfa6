package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;

/** The player screen of version 1586181107_62e559c95f: the fields and methods its callbacks use. */
public class Audioplayer_1586181107_62e559c95f extends Audioplayer {
    /** The message of the last failed track load. */
    String errorMessage;
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription;
    boolean showTrackInfo;

    public Audioplayer_1586181107_62e559c95f() {
        super(Audioplayer_1586181107_62e559c95f_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586181107_62e559c95f_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1586181107_62e559c95f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586181107_62e559c95f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1586181107_62e559c95f$16(this, item);
    }

    @Override
    TrackInfoListener newInfoListener(AudioItem item) {
        return new Audioplayer_1586181107_62e559c95f$17(this, item);
    }

    @Override
    Runnable newNoInfoCallback(AudioItem item) {
        return new Audioplayer_1586181107_62e559c95f$18(this, item);
    }

    @Override
    Runnable newInfoFailedCallback() {
        return new Audioplayer_1586181107_62e559c95f$19(this);
    }

    void onTrackLoaded(AudioItem item, LoadResult result) {
        onTrackLoaded(item, result, errorMessage);
    }

    void saveTrackInfo() {
        setTrackInfo(trackTitle, trackArtist, trackAlbum,
                trackGenre, trackComment, trackDescription);
    }
}
