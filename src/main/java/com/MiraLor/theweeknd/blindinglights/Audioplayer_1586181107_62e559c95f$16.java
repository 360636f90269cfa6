package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586181107_62e559c95f$16 implements TrackLoader.LoadListener {
    final AudioItem item;
    final Audioplayer_1586181107_62e559c95f player;

    Audioplayer_1586181107_62e559c95f$16(Audioplayer_1586181107_62e559c95f player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        player.onTrackLoaded(item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only codes -3 and -1 store the message on the player; other codes are ignored.
        if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
            player.errorMessage = message;
        }
    }
}
