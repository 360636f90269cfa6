package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and shows an error toast in place of the track info dialog.
 */
final class Audioplayer_1586098491_97104f5b45$19
        implements Runnable {

    Audioplayer_1586098491_97104f5b45$19(Audioplayer_1586098491_97104f5b45 audioplayer) {
        owner = audioplayer;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1586098491_97104f5b45 owner;
}
