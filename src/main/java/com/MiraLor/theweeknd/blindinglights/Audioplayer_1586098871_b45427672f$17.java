package com.MiraLor.theweeknd.blindinglights;

final class TrackInfoCallback
        implements TrackInfoListener {
    final Audioplayer_1586098871_b45427672f outer;

    final AudioItem item;

    TrackInfoCallback(Audioplayer_1586098871_b45427672f activity,
                      AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown, so the two never appear together.
        outer.removeDialog(3);
        outer.stopProgress();
        outer.infoTitle = item.title;
        // A null result still opens the dialog, with empty artist, album and genre, so the user
        // sees the title and location.
        if (trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // The comment field is always cleared, because TrackInfo does not provide one here.
        outer.infoComment = "";
        outer.infoLocation = item.location;
        outer.saveTrackInfo();
        // The ready flag is set before showDialog(2), so the dialog is built from the fields
        // filled in above.
        outer.trackInfoReady = true;
        outer.refreshControls();
        outer.showDialog(2);
    }
}
