/*
 * Connects the shared Audioplayer base to one playlist manager class and gives it four callback
 * objects. Each callback holds this activity and, where needed, the AudioItem it was made for.
 * During loading, TrackLoadListener stores the message of a NO_NETWORK or DOWNLOAD_FAILED status
 * and passes the final result, with that message, to the base onTrackLoaded. A track info reply
 * goes to TrackInfoCallback or NoInfoCallback, which fill the six info fields, save them through
 * setTrackInfo, set trackInfoShown and show dialog 2. InfoFailedCallback only closes dialog 3 and
 * shows a toast.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;
import android.widget.Toast;

/** The player screen of version 1586099320_076bca00f6: the fields and methods its callbacks use. */
public class Audioplayer_1586099320_076bca00f6 extends Audioplayer {
    /** The message of the last failed track load. */
    String lastErrorMessage;
    /**
     * Written by the two info callbacks and read only by saveTrackInfo. Both callbacks set the
     * comment to "" and take the location from the item.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    /**
     * Set true by both info callbacks once the fields are saved; nothing in this class sets it
     * back to false.
     */
    boolean trackInfoShown;

    public Audioplayer_1586099320_076bca00f6() {
        // The base receives the same manager class that the three overrides below delegate to.
        super(Audioplayer_1586099320_076bca00f6_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586099320_076bca00f6_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1586099320_076bca00f6_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586099320_076bca00f6_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        return new TrackLoadListener(this, item);
    }

    @Override
    TrackInfoListener newInfoListener(AudioItem item) {
        return new TrackInfoCallback(this, item);
    }

    @Override
    Runnable newNoInfoCallback(AudioItem item) {
        return new NoInfoCallback(this, item);
    }

    @Override
    Runnable newInfoFailedCallback() {
        return new InfoFailedCallback(this);
    }

    void onTrackLoaded(AudioItem item, LoadResult result) {
        // The stored message may be null, or left over from an earlier load, because nothing here
        // clears it.
        onTrackLoaded(item, result, lastErrorMessage);
    }

    void saveTrackInfo() {
        setTrackInfo(infoTitle, infoArtist, infoAlbum,
                infoGenre, infoComment, infoLocation);
    }

    static final class TrackLoadListener implements TrackLoader.LoadListener
    {
      final Audioplayer_1586099320_076bca00f6 outer;
      final AudioItem item;

      TrackLoadListener(Audioplayer_1586099320_076bca00f6 activity, AudioItem audioItem)
      {
        outer = activity;
        item = audioItem;
      }

      @Override
      public final void onStatus(String message, int code)
      {
        // Any other code leaves the stored message as it was.
        if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
          outer.lastErrorMessage = message;
        }
      }

      @Override
      public final void onLoaded(LoadResult loadResult)
      {
        outer.onTrackLoaded(item, loadResult);
      }
    }

    static final class TrackInfoCallback implements TrackInfoListener
    {
      final Audioplayer_1586099320_076bca00f6 outer;
      final AudioItem item;

      TrackInfoCallback(Audioplayer_1586099320_076bca00f6 activity, AudioItem audioItem)
      {
        outer = activity;
        item = audioItem;
      }

      @Override
      public final void onTrackInfo(TrackInfo trackInfo)
      {
        outer.removeDialog(3);
        outer.stopProgress();
        outer.infoTitle = item.title;
        // A null reply still leads to dialog 2, with artist, album and genre set to empty strings
        // rather than null.
        if (trackInfo != null) {
          outer.infoArtist = trackInfo.artist;
          outer.infoAlbum = trackInfo.album;
          outer.infoGenre = trackInfo.genre;
        }
        else{
          outer.infoArtist = "";
          outer.infoAlbum = "";
          outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoLocation = item.location;
        // Must run after all six fields are assigned, because it reads them.
        outer.saveTrackInfo();
        outer.trackInfoShown = true;
        outer.refreshControls();
        outer.showDialog(2);
      }
    }

    static final class NoInfoCallback
      implements Runnable
    {
      final Audioplayer_1586099320_076bca00f6 outer;
      final AudioItem item;

      NoInfoCallback(Audioplayer_1586099320_076bca00f6 activity, AudioItem audioItem)
      {
        outer = activity;
        item = audioItem;
      }

      @Override
      public final void run()
      {
        outer.removeDialog(3);
        outer.stopProgress();
        // Controls are refreshed here before the fields and flag change, while TrackInfoCallback
        // refreshes after them.
        outer.refreshControls();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoLocation = item.location;
        outer.saveTrackInfo();
        outer.trackInfoShown = true;
        outer.showDialog(2);
      }
    }

    static final class InfoFailedCallback
      implements Runnable
    {
      final Audioplayer_1586099320_076bca00f6 outer;

      InfoFailedCallback(Audioplayer_1586099320_076bca00f6 activity)
      {
        outer = activity;
      }

      @Override
      public final void run()
      {
        // Closes dialog 3 and shows a long toast saying the track info could not be
        // fetched.
        outer.removeDialog(3);
        // Unlike the other two callbacks, this one leaves the info fields, the flag and the
        // progress indicator untouched.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }
    }
}
