package com.MiraLor.theweeknd.blindinglights;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/** Facts about the screen that the layouts adapt to. */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static boolean isLandscape(Context context) {
        // Portrait, square and undefined orientations all count as not landscape.
        return context.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The screen's width in pixels when it is held upright: its shorter side. */
    public static int getPortraitWidthPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A screen of 1080 x 1920 gives 1080 in either orientation.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
