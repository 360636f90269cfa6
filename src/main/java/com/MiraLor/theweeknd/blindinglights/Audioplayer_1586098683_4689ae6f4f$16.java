package com.MiraLor.theweeknd.blindinglights;

/**
 * Load callback for one AudioItem. The result is forwarded to the activity together with that
 * item.
 */
final class Audioplayer_1586098683_4689ae6f4f$16 implements TrackLoader.LoadListener {
    final Audioplayer_1586098683_4689ae6f4f activity;
    final AudioItem item;

    Audioplayer_1586098683_4689ae6f4f$16(final Audioplayer_1586098683_4689ae6f4f activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadResult loadResult) {
        activity.onTrackLoaded(item, loadResult);
    }

    @Override
    public final void onStatus(final String message, final int code) {
        // Only codes -3 and -1 store the message on the activity. Every other status code is
        // ignored.
        if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
            this.activity.errorMessage = message;
        }
    }
}
