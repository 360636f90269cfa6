package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

final class Audioplayer_1586099423_5cf01f4c7a$19 implements Runnable {
    final Audioplayer_1586099423_5cf01f4c7a outer;

    Audioplayer_1586099423_5cf01f4c7a$19(Audioplayer_1586099423_5cf01f4c7a audioplayer_1586099423_5cf01f4c7a) {
        this.outer = audioplayer_1586099423_5cf01f4c7a;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows no details dialog; the toast duration 1 is Toast.LENGTH_LONG.
        outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
