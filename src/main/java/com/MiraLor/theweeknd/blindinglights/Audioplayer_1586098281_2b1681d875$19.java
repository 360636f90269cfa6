package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

final class Audioplayer_1586098281_2b1681d875$19
  implements Runnable
{
  final Audioplayer_1586098281_2b1681d875 outer;

  Audioplayer_1586098281_2b1681d875$19(Audioplayer_1586098281_2b1681d875 activity)
  {
    this.outer = activity;
  }
  
  @Override
  public final void run()
  {
    // The same dialog 3 is dismissed as on the success paths, and a long toast reports the failure
    // instead of showing dialog 2.
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
