package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586098184_ae187c9554$18
  implements Runnable
{
	
	final Audioplayer_1586098184_ae187c9554 outer;
	final AudioItem item;

  Audioplayer_1586098184_ae187c9554$18(Audioplayer_1586098184_ae187c9554 activity, AudioItem audioitem)
  {
	  this.outer = activity;
	  this.item = audioitem;
  }

  @Override
  public final void run()
  {
	// Without track details, only the item's title and filename are shown, with the other fields
	// cleared.
	outer.removeDialog(3);
	outer.stopProgress();
	outer.refreshControls();
	// Fields are set before showDialog(2) so the dialog reads this item's values.
	outer.trackTitle = item.title;
	outer.trackArtist = "";
	outer.trackAlbum = "";
	outer.trackDate = "";
	outer.trackComment = "";
	outer.trackFilename = item.filename;
	outer.saveTrackInfo();
	outer.trackInfoShown = true;
	outer.showDialog(2);
  }
}
