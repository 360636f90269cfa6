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

    static void access$3300(Audioplayer_1586099320_076bca00f6 player, AudioItem item,
                             LoadResult result) {
        player.onTrackLoaded(item, result, player.lastErrorMessage);
    }

    static void access$5300(Audioplayer_1586099320_076bca00f6 player) {
        player.stopProgress();
    }

    static void access$5100(Audioplayer_1586099320_076bca00f6 player) {
        player.setTrackInfo(player.infoTitle, player.infoArtist, player.infoAlbum,
                player.infoGenre, player.infoComment, player.infoLocation);
    }

    static void access$5500(Audioplayer_1586099320_076bca00f6 player) {
        player.refreshControls();
    }
}
