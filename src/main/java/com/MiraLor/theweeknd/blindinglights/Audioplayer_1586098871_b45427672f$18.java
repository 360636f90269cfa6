package com.MiraLor.theweeknd.blindinglights;

final class ShowTrackRunnable
        implements Runnable {
    final Audioplayer_1586098871_b45427672f outer;

    final AudioItem item;

    ShowTrackRunnable(Audioplayer_1586098871_b45427672f activity,
                      AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        // This path shows the same dialog without any looked-up info. Only the title and location
        // come from the item.
        outer.removeDialog(3);
        outer.stopProgress();
        outer.refreshControls();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoLocation = item.location;
        outer.saveTrackInfo();
        // As in TrackInfoCallback, the flag must be set before showDialog(2).
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
}
