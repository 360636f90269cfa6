package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;

/** The player screen of version 1586098184_ae187c9554: the fields and methods its callbacks use. */
public class Audioplayer_1586098184_ae187c9554 extends Audioplayer {
    /** The message of the last failed track load. */
    String errorFilename;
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

    static void access$3300(Audioplayer_1586098184_ae187c9554 player, AudioItem item,
                             LoadResult result) {
        player.onTrackLoaded(item, result, player.errorFilename);
    }

    static void access$5300(Audioplayer_1586098184_ae187c9554 player) {
        player.stopProgress();
    }

    static void access$5100(Audioplayer_1586098184_ae187c9554 player) {
        player.setTrackInfo(player.trackTitle, player.trackArtist, player.trackAlbum,
                player.trackDate, player.trackComment, player.trackFilename);
    }

    static void access$5500(Audioplayer_1586098184_ae187c9554 player) {
        player.refreshControls();
    }
}
