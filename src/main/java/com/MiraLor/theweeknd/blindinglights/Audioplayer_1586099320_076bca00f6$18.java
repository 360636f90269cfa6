package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586099320_076bca00f6$18
  implements Runnable
{
  final Audioplayer_1586099320_076bca00f6 outer;
  final AudioItem item;

  Audioplayer_1586099320_076bca00f6$18(Audioplayer_1586099320_076bca00f6 activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }

  /**
   * Shows the info dialog with only the title and location and every other field blank, without
   * waiting for track info.
   */
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    outer.stopProgress();
    outer.refreshControls();
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoGenre = "";
    outer.infoComment = "";
    outer.infoLocation = item.location;
    outer.saveTrackInfo();
    outer.trackInfoShown = true;
    outer.showDialog(2);
  }
}
