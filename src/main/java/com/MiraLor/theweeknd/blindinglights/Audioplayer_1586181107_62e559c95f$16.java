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
        Audioplayer_1586181107_62e559c95f.access$3300(player, item, result);
    }

    @Override
    public final void onStatus(String message, int responseCode) {
        // Only response codes -3 and -1 store the message on the player; other codes are ignored.
        if (responseCode == -3 || responseCode == -1) {
            player.errorMessage = message;
        }
    }
}
