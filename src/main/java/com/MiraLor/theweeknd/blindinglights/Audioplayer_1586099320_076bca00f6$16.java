package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586099320_076bca00f6$16 implements TrackLoader.LoadListener
{
  final Audioplayer_1586099320_076bca00f6 this$0;
  final AudioItem item;

  Audioplayer_1586099320_076bca00f6$16(Audioplayer_1586099320_076bca00f6 activity, AudioItem audioItem)
  {
    this$0 = activity;
    item = audioItem;
  }

  @Override
  public final void onStatus(String s, int i)
  {
    // Only codes -3 and -1 store the message; other codes are ignored here.
    if ((i == -3) || (i == -1)) {
      this$0.lastErrorMessage = s;
    }
  }

  @Override
  public final void onLoaded(LoadResult loadResult)
  {
    // Hands the finished load to the activity together with the item it was started for.
    Audioplayer_1586099320_076bca00f6.access$3300(this$0, item, loadResult);
  }
}
