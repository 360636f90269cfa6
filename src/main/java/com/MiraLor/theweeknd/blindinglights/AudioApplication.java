package com.MiraLor.theweeknd.blindinglights;

import android.app.Application;
import android.content.Context;

/** The app's Application: it hands its context to the helpers that are given none. */
public class AudioApplication extends Application {
    /**
     * Set once in onCreate; getContext returns null to anything that runs before that.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
