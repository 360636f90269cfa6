package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be fetched.
 */
final class Audioplayer_1586099024_6a5e994358$19
implements Runnable
{
  final Audioplayer_1586099024_6a5e994358 outer;

  Audioplayer_1586099024_6a5e994358$19(Audioplayer_1586099024_6a5e994358 activity)
  {
    this.outer = activity;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
