package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586099320_076bca00f6$16 implements TrackLoader.LoadListener
{
  final Audioplayer_1586099320_076bca00f6 outer;
  final AudioItem item;

  Audioplayer_1586099320_076bca00f6$16(Audioplayer_1586099320_076bca00f6 activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }

  @Override
  public final void onStatus(String message, int code)
  {
    // Only codes -3 and -1 store the message; other codes are ignored here.
    if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
      outer.lastErrorMessage = message;
    }
  }

  @Override
  public final void onLoaded(LoadResult loadResult)
  {
    // Hands the finished load to the activity together with the item it was started for.
    outer.onTrackLoaded(item, loadResult);
  }
}
