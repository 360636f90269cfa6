package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and shows a toast, without opening the info dialog.
 */
final class Audioplayer_1586099518_0185bbd63f$19 implements Runnable {

    final Audioplayer_1586099518_0185bbd63f owner;

    Audioplayer_1586099518_0185bbd63f$19(Audioplayer_1586099518_0185bbd63f activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
