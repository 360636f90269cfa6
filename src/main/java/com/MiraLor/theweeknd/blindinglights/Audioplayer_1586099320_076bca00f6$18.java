package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586099320_076bca00f6$18
  implements Runnable
{
  final Audioplayer_1586099320_076bca00f6 this$0;
  final AudioItem item;

  Audioplayer_1586099320_076bca00f6$18(Audioplayer_1586099320_076bca00f6 activity, AudioItem audioItem)
  {
    this$0 = activity;
    item = audioItem;
  }

  /**
   * Shows the info dialog with only the title and location and every other field blank, without
   * waiting for track info.
   */
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1586099320_076bca00f6.access$5300(this$0);
    Audioplayer_1586099320_076bca00f6.access$5500(this$0);
    this$0.infoTitle = item.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoComment = "";
    this$0.infoLocation = item.location;
    Audioplayer_1586099320_076bca00f6.access$5100(this$0);
    this$0.trackInfoShown = true;
    this$0.showDialog(2);
  }
}
