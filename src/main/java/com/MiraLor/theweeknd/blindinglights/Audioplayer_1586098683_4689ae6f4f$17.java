package com.MiraLor.theweeknd.blindinglights;

/**
 * Track info callback. It closes dialog 3, fills the info fields from the item and the loaded
 * tags, then shows dialog 2.
 */
final class Audioplayer_1586098683_4689ae6f4f$17 implements TrackInfoListener {
    final Audioplayer_1586098683_4689ae6f4f activity;
    final AudioItem item;

    Audioplayer_1586098683_4689ae6f4f$17(final Audioplayer_1586098683_4689ae6f4f activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo information) {
        this.activity.removeDialog(3);
        this.activity.stopProgress();
        this.activity.infoTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and genre set to empty strings.
        if (information != null) {
            this.activity.infoArtist = information.artist;
            this.activity.infoAlbum = information.album;
            this.activity.infoGenre = information.genre;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        this.activity.saveTrackInfo();
        // infoReady is set just before showDialog(2), after every info field has been assigned.
        this.activity.infoReady = true;
        this.activity.refreshControls();
        this.activity.showDialog(2);
    }
}
