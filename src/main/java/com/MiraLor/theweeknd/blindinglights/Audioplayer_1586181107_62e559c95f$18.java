package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586181107_62e559c95f$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1586181107_62e559c95f player;

    Audioplayer_1586181107_62e559c95f$18(Audioplayer_1586181107_62e559c95f player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        // This is the path where no track info is available. Only the title and description come
        // from the item; the other fields are blanked so old values do not show.
        player.removeDialog(3);
        player.stopProgress();
        player.refreshControls();
        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackGenre = "";
        player.trackComment = "";
        player.trackDescription = item.description;
        player.saveTrackInfo();
        player.showTrackInfo = true;
        player.showDialog(2);
    }
}
