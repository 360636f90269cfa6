package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586098184_ae187c9554$17
  implements TrackInfoListener
{
	
	final Audioplayer_1586098184_ae187c9554 outer;
	final AudioItem item;

  Audioplayer_1586098184_ae187c9554$17(Audioplayer_1586098184_ae187c9554 activity, AudioItem audioitem)
  {
	this.outer = activity;
	this.item = audioitem;
	  
  }

  @Override
  public final void onTrackInfo(TrackInfo details)
  {
	// Dialog 3 is removed before the info dialog 2 is shown.
	outer.removeDialog(3);
	outer.stopProgress();
	outer.trackTitle = item.title;
    if (details != null)
    {
      outer.trackArtist = details.artist;
      outer.trackAlbum = details.album;
      outer.trackDate = details.date;
    }
    else
    {
      outer.trackArtist = "";
      outer.trackAlbum = "";
      outer.trackDate = "";
    }
    outer.trackComment = "";
    outer.trackFilename = item.filename;
    outer.saveTrackInfo();
    // The flag is set before showDialog(2) so the activity state is ready when the dialog is
    // built.
    outer.trackInfoShown = true;
    outer.refreshControls();
    outer.showDialog(2);
  }
}
