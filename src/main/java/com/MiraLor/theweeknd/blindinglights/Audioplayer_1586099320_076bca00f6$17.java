package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586099320_076bca00f6$17 implements TrackInfoListener
{
  final Audioplayer_1586099320_076bca00f6 this$0;
  final AudioItem item;

  Audioplayer_1586099320_076bca00f6$17(Audioplayer_1586099320_076bca00f6 activity, AudioItem audioItem)
  {
    this$0 = activity;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Closes dialog 3 before showing dialog 2 with the info.
    this$0.removeDialog(3);
    Audioplayer_1586099320_076bca00f6.access$5300(this$0);
    this$0.infoTitle = item.title;
    // A null result still opens the dialog, with only the title and location filled in.
    if (trackInfo != null) {
      this$0.infoArtist = trackInfo.artist;
      this$0.infoAlbum = trackInfo.album;
      this$0.infoGenre = trackInfo.genre;
    }
    else{
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoGenre = "";
    }
    this$0.infoComment = "";
    this$0.infoLocation = item.location;
    Audioplayer_1586099320_076bca00f6.access$5100(this$0);
    // Set before the dialog is shown, so the activity's own state reflects it first.
    this$0.trackInfoShown = true;
    Audioplayer_1586099320_076bca00f6.access$5500(this$0);
    this$0.showDialog(2);
  }
}
