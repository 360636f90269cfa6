package com.MiraLor.theweeknd.blindinglights;

/**
 * Fallback used when no track info is available. It fills the same fields as the track info callback,
 * with only the item's title and path, and still shows dialog 2.
 */
final class Audioplayer_1586098683_4689ae6f4f$18 implements Runnable {
    final Audioplayer_1586098683_4689ae6f4f activity;
    final AudioItem item;

    Audioplayer_1586098683_4689ae6f4f$18(final Audioplayer_1586098683_4689ae6f4f activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.stopProgress();
        this.activity.refreshControls();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        this.activity.saveTrackInfo();
        this.activity.infoReady = true;
        this.activity.showDialog(2);
    }
}
