package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586098281_2b1681d875$16 implements TrackLoader.LoadListener {
    final Audioplayer_1586098281_2b1681d875 outer;
    final AudioItem item;

    Audioplayer_1586098281_2b1681d875$16(Audioplayer_1586098281_2b1681d875 activity, AudioItem item) {
      this.outer = activity;
      this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
      outer.onTrackLoaded(item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
      // Only statuses -3 and -1 keep their message. Other codes leave errorMessage unchanged.
      if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
        this.outer.errorMessage = message;
      }
    }
  }
