package com.MiraLor.theweeknd.blindinglights;

/**
 * Load callback bound to one item, handing the result back to the owning player.
 */
final class Audioplayer_1586099024_6a5e994358$16
implements TrackLoader.LoadListener
{
  final Audioplayer_1586099024_6a5e994358 this$0;
  final AudioItem val$item;

  Audioplayer_1586099024_6a5e994358$16(Audioplayer_1586099024_6a5e994358 paramAudioplayer_1586099024_6a5e, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1586099024_6a5e;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onLoaded(LoadResult paramLoadResult)
  {
    Audioplayer_1586099024_6a5e994358.access$3300(this.this$0, this.val$item, paramLoadResult);
  }

  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 store their message as the load error; every other code is
    // ignored.
    if ((paramInt == -3) || (paramInt == -1))
      this.this$0.loadErrorMessage = paramString;
  }
}
