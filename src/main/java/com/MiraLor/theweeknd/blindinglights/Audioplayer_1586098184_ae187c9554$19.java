package com.MiraLor.theweeknd.blindinglights;

import android.widget.Toast;

final class Audioplayer_1586098184_ae187c9554$19
  implements Runnable
{
	
	final Audioplayer_1586098184_ae187c9554 outer;

  Audioplayer_1586098184_ae187c9554$19(Audioplayer_1586098184_ae187c9554 activity)
  {
	this.outer = activity;
  }

  @Override
  public final void run()
  {
	// Dialog 3 is dismissed even on failure so it does not stay on screen.
	outer.removeDialog(3);
	Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
