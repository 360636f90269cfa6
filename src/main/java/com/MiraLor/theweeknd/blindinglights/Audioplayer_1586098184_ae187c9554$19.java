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
	Audioplayer_1586098184_ae187c9554 activity = outer;
	// Dialog 3 is dismissed even on failure so it does not stay on screen.
	activity.removeDialog(3);
	Audioplayer_1586098184_ae187c9554 toastActivity = outer;
	int i = R.string.unable_to_get_track_info;
	Audioplayer_1586098184_ae187c9554 context = toastActivity;
	// A duration of 1 is Toast.LENGTH_LONG.
	int duration = 1;
	Toast.makeText(context, i, duration).show();
  }
}
