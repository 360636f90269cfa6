package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586098281_2b1681d875$16 implements TrackLoader.LoadListener {
    final Audioplayer_1586098281_2b1681d875 outer;
    final AudioItem item;

    Audioplayer_1586098281_2b1681d875$16(Audioplayer_1586098281_2b1681d875 paramAudioPlayer, AudioItem paramAudioItem) {
      this.outer = paramAudioPlayer;
      this.item = paramAudioItem;
    }

    @Override
    public final void onLoaded(LoadResult paramLoadResult) {
      Audioplayer_1586098281_2b1681d875.access$3300(this.outer, this.item, paramLoadResult);
    }

    @Override
    public final void onStatus(String paramString, int paramInt) {
      // Only statuses -3 and -1 keep their message. Other codes leave errorMessage unchanged.
      if ((paramInt == -3) || (paramInt == -1)) {
        this.outer.errorMessage = paramString;
      }
    }
  }
