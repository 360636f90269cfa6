package com.MiraLor.theweeknd.blindinglights;

/**
 * Fallback that shows dialog 2 with only the item's title and location and every other field
 * blank.
 */
final class Audioplayer_1586099518_0185bbd63f$18 implements Runnable {

    final /* synthetic */ Audioplayer_1586099518_0185bbd63f owner;
    final /* synthetic */ AudioItem                              item;

    Audioplayer_1586099518_0185bbd63f$18(Audioplayer_1586099518_0185bbd63f audioplayer_1586099518_0185bbd63f, AudioItem audioItem) {
        owner = audioplayer_1586099518_0185bbd63f;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1586099518_0185bbd63f.access$5300(owner);
        Audioplayer_1586099518_0185bbd63f.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoLocation = item.location;
        Audioplayer_1586099518_0185bbd63f.access$5100(owner);
        // The flag is set before showDialog, so the dialog can rely on it.
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }
}
