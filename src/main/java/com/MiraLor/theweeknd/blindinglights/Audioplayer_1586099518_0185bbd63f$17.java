package com.MiraLor.theweeknd.blindinglights;

/**
 * On track info, closes dialog 3, fills the owner's info fields for the item and shows dialog 2.
 */
final class Audioplayer_1586099518_0185bbd63f$17 implements TrackInfoListener {

    final /* synthetic */ Audioplayer_1586099518_0185bbd63f owner;
    final /* synthetic */ AudioItem                              item;

    Audioplayer_1586099518_0185bbd63f$17(Audioplayer_1586099518_0185bbd63f audioplayer_1586099518_0185bbd63f, AudioItem audioItem) {
        owner = audioplayer_1586099518_0185bbd63f;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        Audioplayer_1586099518_0185bbd63f.access$5300(owner);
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
        Audioplayer_1586099518_0185bbd63f.access$5100(owner);
        owner.trackInfoReady = true;
        Audioplayer_1586099518_0185bbd63f.access$5500(owner);
        // trackInfoReady is set before the dialog is shown, so the dialog can rely on it.
        owner.showDialog(2);
    }
}
