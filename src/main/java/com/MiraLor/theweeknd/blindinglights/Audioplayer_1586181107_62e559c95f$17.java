package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586181107_62e559c95f$17 implements TrackInfoListener {
    final AudioItem item;
    final Audioplayer_1586181107_62e559c95f player;

    Audioplayer_1586181107_62e559c95f$17(Audioplayer_1586181107_62e559c95f player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown.
        player.removeDialog(3);
        player.stopProgress();
        player.trackTitle = item.title;
        // When info is null, the fields are set to empty strings so no details from the previous
        // track remain.
        if (info != null) {
            player.trackArtist = info.artist;
            player.trackAlbum = info.album;
            player.trackGenre = info.genre;
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackGenre = "";
        }
        // The comment is always cleared, because TrackInfo supplies no comment here.
        player.trackComment = "";
        player.trackDescription = item.description;
        player.saveTrackInfo();
        player.showTrackInfo = true;
        player.refreshControls();
        player.showDialog(2);
    }
}
