package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586099423_5cf01f4c7a$17 implements TrackInfoListener {
    final Audioplayer_1586099423_5cf01f4c7a outer;
    final AudioItem item;

    Audioplayer_1586099423_5cf01f4c7a$17(Audioplayer_1586099423_5cf01f4c7a activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is closed before dialog 2 is shown with the new details.
        outer.removeDialog(3);
        outer.stopProgress();
        outer.trackTitle = this.item.title;
        // A null track info still completes the flow, with artist, album and year set to empty
        // strings so no stale values from an earlier track remain.
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackYear = trackInfo.year;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        outer.trackComment = "";
        outer.trackDescription = this.item.description;
        // Fields are all assigned before saving, so the saved info matches what dialog 2 then
        // shows.
        outer.saveTrackInfo();
        outer.trackInfoLoaded = true;
        outer.refreshControls();
        outer.showDialog(2);
    }
}
