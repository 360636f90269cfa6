package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and shows a toast, without opening the info dialog.
 */
final class Audioplayer_1586099518_0185bbd63f$19 implements Runnable {

    final /* synthetic */ Audioplayer_1586099518_0185bbd63f owner;

    Audioplayer_1586099518_0185bbd63f$19(Audioplayer_1586099518_0185bbd63f audioplayer_1586099518_0185bbd63f) {
        owner = audioplayer_1586099518_0185bbd63f;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
