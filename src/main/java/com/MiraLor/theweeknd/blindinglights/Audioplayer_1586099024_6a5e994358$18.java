package com.MiraLor.theweeknd.blindinglights;

/**
 * Fallback that shows dialog 2 for the item with only its title and filename.
 */
final class Audioplayer_1586099024_6a5e994358$18
implements Runnable
{
  final Audioplayer_1586099024_6a5e994358 this$0;
  final AudioItem val$item;

  Audioplayer_1586099024_6a5e994358$18(Audioplayer_1586099024_6a5e994358 paramAudioplayer_1586099024_6a5e, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1586099024_6a5e;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1586099024_6a5e994358.access$5300(this.this$0);
    Audioplayer_1586099024_6a5e994358.access$5500(this.this$0);
    this.this$0.infoTitle = this.val$item.title;
    // All other fields are blanked so details from an earlier track do not carry over.
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoYear = "";
    this.this$0.infoComment = "";
    this.this$0.infoFilename = this.val$item.filename;
    Audioplayer_1586099024_6a5e994358.access$5100(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
