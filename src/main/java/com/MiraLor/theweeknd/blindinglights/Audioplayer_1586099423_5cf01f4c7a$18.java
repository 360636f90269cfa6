package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586099423_5cf01f4c7a$18 implements Runnable {
    final Audioplayer_1586099423_5cf01f4c7a outer;
    final AudioItem item;

    Audioplayer_1586099423_5cf01f4c7a$18(Audioplayer_1586099423_5cf01f4c7a activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Same outcome as a listener call with null track info: only title and description come
        // from the item, the rest are cleared.
        outer.removeDialog(3);
        outer.stopProgress();
        outer.trackTitle = this.item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackComment = "";
        outer.trackDescription = this.item.description;
        // Saved before the loaded flag is set and dialog 2 is shown.
        outer.saveTrackInfo();
        outer.trackInfoLoaded = true;
        outer.refreshControls();
        outer.showDialog(2);
    }
}
