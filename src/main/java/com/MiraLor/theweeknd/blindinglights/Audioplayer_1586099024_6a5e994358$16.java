package com.MiraLor.theweeknd.blindinglights;

/**
 * Load callback bound to one item, handing the result back to the owning player.
 */
final class Audioplayer_1586099024_6a5e994358$16
implements TrackLoader.LoadListener
{
  final Audioplayer_1586099024_6a5e994358 outer;
  final AudioItem item;

  Audioplayer_1586099024_6a5e994358$16(Audioplayer_1586099024_6a5e994358 activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void onLoaded(LoadResult result)
  {
    outer.onTrackLoaded(item, result);
  }

  @Override
  public final void onStatus(String message, int code)
  {
    // Only status codes -3 and -1 store their message as the load error; every other code is
    // ignored.
    if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED)
      this.outer.loadErrorMessage = message;
  }
}
