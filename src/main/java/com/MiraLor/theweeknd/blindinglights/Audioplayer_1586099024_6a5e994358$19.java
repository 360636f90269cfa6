package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be fetched.
 */
final class Audioplayer_1586099024_6a5e994358$19
implements Runnable
{
  final Audioplayer_1586099024_6a5e994358 this$0;

  Audioplayer_1586099024_6a5e994358$19(Audioplayer_1586099024_6a5e994358 paramAudioplayer_1586099024_6a5e)
  {
    this.this$0 = paramAudioplayer_1586099024_6a5e;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
