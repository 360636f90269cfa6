package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

final class Audioplayer_1586099320_076bca00f6$19
  implements Runnable
{
  final Audioplayer_1586099320_076bca00f6 this$0;

  Audioplayer_1586099320_076bca00f6$19(Audioplayer_1586099320_076bca00f6 activity)
  {
    this$0 = activity;
  }

  @Override
  public final void run()
  {
    // Closes dialog 3 and shows a long toast (duration 1) saying the track info could not be
    // fetched.
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
