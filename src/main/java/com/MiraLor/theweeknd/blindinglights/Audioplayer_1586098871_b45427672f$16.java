package com.MiraLor.theweeknd.blindinglights;

/**
 * Forwards the finished load result for this item to the outer player.
 */
final class PlaylistLoadCallback
        implements TrackLoader.LoadListener {
    final Audioplayer_1586098871_b45427672f outer;

    final AudioItem item;

    PlaylistLoadCallback(Audioplayer_1586098871_b45427672f audioplayer_1586098871_b45427672f, AudioItem audioitem) {
        outer = audioplayer_1586098871_b45427672f;
        item = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult loadresult) {
        Audioplayer_1586098871_b45427672f.access$3300(outer, item, loadresult);
    }

    @Override
    public final void onStatus(String s, int i) {
        // Only messages with codes -3 and -1 are kept. All other codes are dropped without any
        // effect.
        if (i == -3 || i == -1) {
            outer.loadMessage = s;
        }
    }
}
