package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586099423_5cf01f4c7a$16 implements TrackLoader.LoadListener {
    final Audioplayer_1586099423_5cf01f4c7a outer;
    final AudioItem val$item;

    Audioplayer_1586099423_5cf01f4c7a$16(Audioplayer_1586099423_5cf01f4c7a audioplayer_1586099423_5cf01f4c7a, AudioItem audioItem) {
        this.outer = audioplayer_1586099423_5cf01f4c7a;
        this.val$item = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        // Forwards the loaded result together with the item this listener was created for.
        outer.onTrackLoaded(this.val$item, loadResult);
    }

    @Override
    public final void onStatus(String message, int type) {
        // Only the message types -3 and -1 are kept as the error message; other types are ignored.
        if (type == -3 || type == -1) {
            outer.errorMessage = message;
        }
    }
}
