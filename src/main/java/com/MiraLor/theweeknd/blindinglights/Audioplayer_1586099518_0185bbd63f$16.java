package com.MiraLor.theweeknd.blindinglights;

/**
 * Forwards load results for one item to its owner and records the query name.
 */
final class Audioplayer_1586099518_0185bbd63f$16 implements TrackLoader.LoadListener {

   final /* synthetic */ Audioplayer_1586099518_0185bbd63f owner;
    final /* synthetic */ AudioItem                              item;

    Audioplayer_1586099518_0185bbd63f$16(Audioplayer_1586099518_0185bbd63f audioplayer_1586099518_0185bbd63f, AudioItem audioItem) {
        owner = audioplayer_1586099518_0185bbd63f;
        item = audioItem;
    }

   @Override
   public final void onLoaded(LoadResult loadResult) {
      Audioplayer_1586099518_0185bbd63f.access$3300(owner, item, loadResult);
    }

   @Override
   public final void onStatus(String name, int queryType) {
      // Only query types -3 and -1 update the owner's last query name; others are ignored.
      if (queryType == -3 || queryType == -1) {
         owner.lastQueryName = name;
      }
   }
}
