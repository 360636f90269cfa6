package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

final class Audioplayer_1586099423_5cf01f4c7a$19 implements Runnable {
    final Audioplayer_1586099423_5cf01f4c7a outer;

    Audioplayer_1586099423_5cf01f4c7a$19(Audioplayer_1586099423_5cf01f4c7a activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows no details dialog.
        outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
