package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

final class ShowErrorRunnable
        implements Runnable {
    final Audioplayer_1586098871_b45427672f outer;

    ShowErrorRunnable(Audioplayer_1586098871_b45427672f audioplayer_1586098871_b45427672f) {
        outer = audioplayer_1586098871_b45427672f;
    }

    @Override
    public final void run() {
        // The dialog is dismissed before the toast, so the error shows without it.
        outer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
