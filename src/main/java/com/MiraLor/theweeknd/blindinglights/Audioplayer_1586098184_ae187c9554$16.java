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
	Audioplayer_1586098184_ae187c9554.access$3300(outer, item, result);
  }

  @Override
  public final void onStatus(String filename, int statusCode)
  {
    // Only status codes -3 and -1 record the filename. Other codes are ignored here.
    if (statusCode == -3 || statusCode == -1)
    {
      outer.errorFilename = filename;
    }
  }
}
