package com.MiraLor.theweeknd.blindinglights;

/**
 * Forwards load results for one item to its owner and records the error message.
 */
final class Audioplayer_1586099518_0185bbd63f$16 implements TrackLoader.LoadListener {

   final Audioplayer_1586099518_0185bbd63f owner;
    final AudioItem item;

    Audioplayer_1586099518_0185bbd63f$16(Audioplayer_1586099518_0185bbd63f activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

   @Override
   public final void onLoaded(LoadResult loadResult) {
      owner.onTrackLoaded(item, loadResult);
    }

   @Override
   public final void onStatus(String message, int code) {
      // Only codes -3 and -1 update the owner's error message; others are ignored.
      if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
         owner.errorMessage = message;
      }
   }
}
