package com.MiraLor.theweeknd.blindinglights;

/**
 * Load listener for one AudioItem that forwards the load result to its owning player.
 */
final class Audioplayer_1586098491_97104f5b45$16
        implements TrackLoader.LoadListener {

    Audioplayer_1586098491_97104f5b45$16(Audioplayer_1586098491_97104f5b45 audioplayer, AudioItem audioitem) {
        super();
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1586098491_97104f5b45.access$3300(owner, item, result);
    }

    @Override
    public final void onStatus(String path, int resultType) {
        // Only result types -3 and -1 record the path as failed; all other types are ignored.
        if(resultType == -3 || resultType == -1) {
            owner.failedPath = path;
        }
    }

    final Audioplayer_1586098491_97104f5b45 owner;
    final AudioItem item;
}
