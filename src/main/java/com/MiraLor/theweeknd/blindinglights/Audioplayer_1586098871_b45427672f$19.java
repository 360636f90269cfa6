package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

final class ShowErrorRunnable
        implements Runnable {
    final Audioplayer_1586098871_b45427672f outer;

    ShowErrorRunnable(Audioplayer_1586098871_b45427672f activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        // The dialog is dismissed before the toast, so the error shows without it.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
