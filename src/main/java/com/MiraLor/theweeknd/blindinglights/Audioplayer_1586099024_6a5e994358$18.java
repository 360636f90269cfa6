package com.MiraLor.theweeknd.blindinglights;

/**
 * Fallback that shows dialog 2 for the item with only its title and filename.
 */
final class Audioplayer_1586099024_6a5e994358$18
implements Runnable
{
  final Audioplayer_1586099024_6a5e994358 outer;
  final AudioItem item;

  Audioplayer_1586099024_6a5e994358$18(Audioplayer_1586099024_6a5e994358 activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    this.outer.stopProgress();
    this.outer.refreshControls();
    this.outer.infoTitle = this.item.title;
    // All other fields are blanked so details from an earlier track do not carry over.
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoYear = "";
    this.outer.infoComment = "";
    this.outer.infoFilename = this.item.filename;
    this.outer.saveTrackInfo();
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
