package com.MiraLor.theweeknd.blindinglights;

/**
 * Forwards the finished load result for this item to the outer player.
 */
final class PlaylistLoadCallback
        implements TrackLoader.LoadListener {
    final Audioplayer_1586098871_b45427672f outer;

    final AudioItem item;

    PlaylistLoadCallback(Audioplayer_1586098871_b45427672f activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult loadresult) {
        outer.onTrackLoaded(item, loadresult);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only messages with codes -3 and -1 are kept. All other codes are dropped without any
        // effect.
        if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
            outer.loadMessage = message;
        }
    }
}
