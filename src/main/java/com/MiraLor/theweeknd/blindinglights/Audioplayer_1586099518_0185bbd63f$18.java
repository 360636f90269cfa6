package com.MiraLor.theweeknd.blindinglights;

/**
 * Fallback that shows dialog 2 with only the item's title and location and every other field
 * blank.
 */
final class Audioplayer_1586099518_0185bbd63f$18 implements Runnable {

    final Audioplayer_1586099518_0185bbd63f owner;
    final AudioItem item;

    Audioplayer_1586099518_0185bbd63f$18(Audioplayer_1586099518_0185bbd63f activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.stopProgress();
        owner.refreshControls();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoLocation = item.location;
        owner.saveTrackInfo();
        // The flag is set before showDialog, so the dialog can rely on it.
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }
}
