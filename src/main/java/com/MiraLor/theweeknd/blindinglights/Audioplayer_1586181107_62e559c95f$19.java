package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

final class Audioplayer_1586181107_62e559c95f$19 implements Runnable {
    final Audioplayer_1586181107_62e559c95f player;

    Audioplayer_1586181107_62e559c95f$19(Audioplayer_1586181107_62e559c95f player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Dialog 3 is dismissed before the toast is shown.
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
