package com.MiraLor.theweeknd.blindinglights;

/** Told on the UI thread of the tags read from a track. */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo info);
}
