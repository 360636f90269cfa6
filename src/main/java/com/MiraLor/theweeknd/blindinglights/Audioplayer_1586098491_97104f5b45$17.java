package com.MiraLor.theweeknd.blindinglights;

/**
 * Fills the player's track info fields from the fetched TrackInfo, then swaps dialog 3 for dialog
 * 2.
 */
final class Audioplayer_1586098491_97104f5b45$17
        implements TrackInfoListener{

    Audioplayer_1586098491_97104f5b45$17(Audioplayer_1586098491_97104f5b45 audioplayer, AudioItem audioitem) {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        owner.stopProgress();
        owner.trackTitle = item.title;
        if(info != null) {
            owner.trackArtist = info.artist;
            owner.trackAlbum = info.album;
            owner.trackYear = info.year;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }
        owner.trackComment = "";
        owner.trackDescription = item.description;
        owner.saveTrackInfo();
        owner.showingTrackInfo = true;
        owner.refreshControls();
        owner.showDialog(2);
    }

    final Audioplayer_1586098491_97104f5b45 owner;
    final AudioItem item;
}
