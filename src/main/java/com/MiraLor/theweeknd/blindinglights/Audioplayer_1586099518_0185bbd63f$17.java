package com.MiraLor.theweeknd.blindinglights;

/**
 * On track info, closes dialog 3, fills the owner's info fields for the item and shows dialog 2.
 */
final class Audioplayer_1586099518_0185bbd63f$17 implements TrackInfoListener {

    final Audioplayer_1586099518_0185bbd63f owner;
    final AudioItem item;

    Audioplayer_1586099518_0185bbd63f$17(Audioplayer_1586099518_0185bbd63f activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        owner.stopProgress();
        owner.infoTitle = item.title;
        if (info != null) {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoGenre = info.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoLocation = item.location;
        owner.saveTrackInfo();
        owner.trackInfoReady = true;
        owner.refreshControls();
        // trackInfoReady is set before the dialog is shown, so the dialog can rely on it.
        owner.showDialog(2);
    }
}
