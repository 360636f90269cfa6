package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

final class Audioplayer_1586099320_076bca00f6$19
  implements Runnable
{
  final Audioplayer_1586099320_076bca00f6 outer;

  Audioplayer_1586099320_076bca00f6$19(Audioplayer_1586099320_076bca00f6 activity)
  {
    outer = activity;
  }

  @Override
  public final void run()
  {
    // Closes dialog 3 and shows a long toast saying the track info could not be
    // fetched.
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
