package com.MiraLor.theweeknd.blindinglights;

/**
 * Load listener for one AudioItem that forwards the load result to its owning player.
 */
final class Audioplayer_1586098491_97104f5b45$16
        implements TrackLoader.LoadListener {

    Audioplayer_1586098491_97104f5b45$16(Audioplayer_1586098491_97104f5b45 audioplayer, AudioItem audioitem) {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        owner.onTrackLoaded(item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only codes -3 and -1 record the message; all other codes are ignored.
        if(code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
            owner.errorMessage = message;
        }
    }

    final Audioplayer_1586098491_97104f5b45 owner;
    final AudioItem item;
}
