package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

/**
 * Failure path for track info. It only closes dialog 3 and shows a long toast, and no info dialog
 * opens.
 */
final class Audioplayer_1586098683_4689ae6f4f$19 implements Runnable {
    final Audioplayer_1586098683_4689ae6f4f activity;

    Audioplayer_1586098683_4689ae6f4f$19(final Audioplayer_1586098683_4689ae6f4f activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
