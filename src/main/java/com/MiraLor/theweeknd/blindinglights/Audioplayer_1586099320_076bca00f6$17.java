package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586099320_076bca00f6$17 implements TrackInfoListener
{
  final Audioplayer_1586099320_076bca00f6 outer;
  final AudioItem item;

  Audioplayer_1586099320_076bca00f6$17(Audioplayer_1586099320_076bca00f6 activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Closes dialog 3 before showing dialog 2 with the info.
    outer.removeDialog(3);
    outer.stopProgress();
    outer.infoTitle = item.title;
    // A null result still opens the dialog, with only the title and location filled in.
    if (trackInfo != null) {
      outer.infoArtist = trackInfo.artist;
      outer.infoAlbum = trackInfo.album;
      outer.infoGenre = trackInfo.genre;
    }
    else{
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoGenre = "";
    }
    outer.infoComment = "";
    outer.infoLocation = item.location;
    outer.saveTrackInfo();
    // Set before the dialog is shown, so the activity's own state reflects it first.
    outer.trackInfoShown = true;
    outer.refreshControls();
    outer.showDialog(2);
  }
}
