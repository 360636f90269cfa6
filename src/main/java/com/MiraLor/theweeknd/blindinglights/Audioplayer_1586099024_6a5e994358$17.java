package com.MiraLor.theweeknd.blindinglights;

/**
 * When track info arrives, closes dialog 3, fills the info fields and shows dialog 2.
 */
final class Audioplayer_1586099024_6a5e994358$17
implements TrackInfoListener
{
  final Audioplayer_1586099024_6a5e994358 this$0;
  final AudioItem val$item;

  Audioplayer_1586099024_6a5e994358$17(Audioplayer_1586099024_6a5e994358 paramAudioplayer_1586099024_6a5e, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1586099024_6a5e;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1586099024_6a5e994358.access$5300(this.this$0);
    this.this$0.infoTitle = this.val$item.title;
    // Without track info the artist, album and year are blanked, so values from a previous track
    // are not shown.
    if (paramTrackInfo != null)
    {
      this.this$0.infoArtist = paramTrackInfo.artist;
      this.this$0.infoAlbum = paramTrackInfo.album;
      this.this$0.infoYear = paramTrackInfo.year;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoYear = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoFilename = this.val$item.filename;
    Audioplayer_1586099024_6a5e994358.access$5100(this.this$0);
    // The flag is set before dialog 2 is shown, so its setup sees that track info is being
    // displayed.
    this.this$0.showingTrackInfo = true;
    Audioplayer_1586099024_6a5e994358.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
