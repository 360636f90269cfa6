package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586098184_ae187c9554$16
  implements TrackLoader.LoadListener
{
	
	final Audioplayer_1586098184_ae187c9554 outer;
	final AudioItem item;

  Audioplayer_1586098184_ae187c9554$16(Audioplayer_1586098184_ae187c9554 activity, AudioItem audioitem)
  {
	this.outer = activity;
	this.item = audioitem;
  }

  @Override
  public final void onLoaded(LoadResult result)
  {
	// The result is passed to the activity together with the item this listener was created for.
	outer.onTrackLoaded(item, result);
  }

  @Override
  public final void onStatus(String message, int code)
  {
    // Only status codes -3 and -1 record the message. Other codes are ignored here.
    if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED)
    {
      outer.errorMessage = message;
    }
  }
}
