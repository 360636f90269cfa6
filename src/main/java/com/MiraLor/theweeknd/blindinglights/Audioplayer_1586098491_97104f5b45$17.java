package com.MiraLor.theweeknd.blindinglights;

/**
 * Fills the player's track info fields from the fetched TrackInfo, then swaps dialog 3 for dialog
 * 2.
 */
final class Audioplayer_1586098491_97104f5b45$17
        implements TrackInfoListener{

    Audioplayer_1586098491_97104f5b45$17(Audioplayer_1586098491_97104f5b45 audioplayer, AudioItem audioitem) {
        super();
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo item1) {
        owner.removeDialog(3);
        Audioplayer_1586098491_97104f5b45.access$5300(owner);
        owner.trackTitle = item.title;
        if(item1 != null) {
            owner.trackArtist = item1.artist;
            owner.trackAlbum = item1.album;
            owner.trackYear = item1.year;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }
        owner.trackComment = "";
        owner.trackDescription = item.description;
        Audioplayer_1586098491_97104f5b45.access$5100(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1586098491_97104f5b45.access$5500(owner);
        owner.showDialog(2);
    }

    final Audioplayer_1586098491_97104f5b45 owner;
    final AudioItem item;
}
