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
	Audioplayer_1586098184_ae187c9554 activity = outer;
	// Without track details, only the item's title and filename are shown, with the other fields
	// cleared.
	activity.removeDialog(3);
	Audioplayer_1586098184_ae187c9554.access$5300(outer);
	Audioplayer_1586098184_ae187c9554.access$5500(outer);
	// Fields are set before showDialog(2) so the dialog reads this item's values.
	String s = item.title;
	outer.trackTitle = s;
	outer.trackArtist = "";
	outer.trackAlbum = "";
	outer.trackDate = "";
	outer.trackComment = "";
	s = item.filename;
	outer.trackFilename = s;
	Audioplayer_1586098184_ae187c9554.access$5100(outer);
	activity = outer;
	activity.trackInfoShown = true;
	outer.showDialog(2);
  }
}
