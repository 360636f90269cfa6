package com.MiraLor.theweeknd.blindinglights;

/**
 * When track info arrives, closes dialog 3, fills the info fields and shows dialog 2.
 */
final class Audioplayer_1586099024_6a5e994358$17
implements TrackInfoListener
{
  final Audioplayer_1586099024_6a5e994358 outer;
  final AudioItem item;

  Audioplayer_1586099024_6a5e994358$17(Audioplayer_1586099024_6a5e994358 activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.outer.removeDialog(3);
    this.outer.stopProgress();
    this.outer.infoTitle = this.item.title;
    // Without track info the artist, album and year are blanked, so values from a previous track
    // are not shown.
    if (info != null)
    {
      this.outer.infoArtist = info.artist;
      this.outer.infoAlbum = info.album;
      this.outer.infoYear = info.year;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoYear = "";
    }
    this.outer.infoComment = "";
    this.outer.infoFilename = this.item.filename;
    this.outer.saveTrackInfo();
    // The flag is set before dialog 2 is shown, so its setup sees that track info is being
    // displayed.
    this.outer.showingTrackInfo = true;
    this.outer.refreshControls();
    this.outer.showDialog(2);
  }
}
