package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586099423_5cf01f4c7a$16 implements TrackLoader.LoadListener {
    final Audioplayer_1586099423_5cf01f4c7a outer;
    final AudioItem item;

    Audioplayer_1586099423_5cf01f4c7a$16(Audioplayer_1586099423_5cf01f4c7a activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        // Forwards the loaded result together with the item this listener was created for.
        outer.onTrackLoaded(this.item, loadResult);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only the codes -3 and -1 are kept as the error message; other codes are ignored.
        if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
            outer.errorMessage = message;
        }
    }
}
