package com.MiraLor.theweeknd.blindinglights;

/**
 * Fallback that shows dialog 2 with only the item's title and description when no track info is
 * used.
 */
final class Audioplayer_1586098491_97104f5b45$18
        implements Runnable {

    Audioplayer_1586098491_97104f5b45$18(Audioplayer_1586098491_97104f5b45 audioplayer, AudioItem audioitem) {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // The same two owner calls as the TrackInfo path, run here before the fields are set
        // rather than after.
        owner.stopProgress();
        owner.refreshControls();
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackComment = "";
        owner.trackDescription = item.description;
        owner.saveTrackInfo();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Audioplayer_1586098491_97104f5b45 owner;
    final AudioItem item;
}
