/*
 * Ties the shared player screen to its own playlist service and supplies the four callbacks it
 * asks for. Each callback is a static class that holds the activity and writes its package-private
 * fields. The load listener keeps failure messages in errorMessage and passes each result on. The
 * two tag callbacks fill the track fields, turn them into dialog 2's text through saveTrackInfo
 * and show the dialog; the failure callback only closes the spinner and shows a toast.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;
import android.widget.Toast;

/** The player screen of version 1586098184_ae187c9554: the fields and methods its callbacks use. */
public class Audioplayer_1586098184_ae187c9554 extends Audioplayer {
    /** The message of the last failed track load. */
    String errorMessage;
    /**
     * Filled by the tag callbacks and passed to setTrackInfo in this order, which drops the empty
     * ones.
     */
    String trackTitle, trackArtist, trackAlbum, trackDate, trackComment, trackFilename;
    boolean trackInfoShown;

    public Audioplayer_1586098184_ae187c9554() {
        super(Audioplayer_1586098184_ae187c9554_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586098184_ae187c9554_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1586098184_ae187c9554_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586098184_ae187c9554_PlaylistManager.setCurrentPlaylist(playlist);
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

    /**
     * Passes on whatever errorMessage onStatus last kept; onTrackLoaded uses it only when the load
     * failed.
     */
    void onTrackLoaded(AudioItem item, LoadResult result) {
        onTrackLoaded(item, result, errorMessage);
    }

    void saveTrackInfo() {
        setTrackInfo(trackTitle, trackArtist, trackAlbum,
                trackDate, trackComment, trackFilename);
    }

    static final class TrackLoadListener
      implements TrackLoader.LoadListener
    {

        /**
         * The class is static, so its only link to the activity is this field.
         */
        final Audioplayer_1586098184_ae187c9554 outer;
        final AudioItem item;

      TrackLoadListener(Audioplayer_1586098184_ae187c9554 activity, AudioItem audioitem)
      {
        this.outer = activity;
        this.item = audioitem;
      }

      @Override
      public final void onLoaded(LoadResult result)
      {
        outer.onTrackLoaded(item, result);
      }

      @Override
      public final void onStatus(String message, int code)
      {
        // Only status codes -3 and -1 record the message. Other codes are ignored here.
        if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED)
        {
          outer.errorMessage = message;
        }
      }
    }

    static final class TrackInfoCallback
      implements TrackInfoListener
    {

        final Audioplayer_1586098184_ae187c9554 outer;
        final AudioItem item;

      TrackInfoCallback(Audioplayer_1586098184_ae187c9554 activity, AudioItem audioitem)
      {
        this.outer = activity;
        this.item = audioitem;

      }

      @Override
      public final void onTrackInfo(TrackInfo details)
      {
        // Closing dialog 3 ends the spinner from showTrackInfo, and stopProgress also hides the
        // progress view.
        outer.removeDialog(3);
        outer.stopProgress();
        outer.trackTitle = item.title;
        // Only artist, album and date are shown; with details null these become empty and
        // setTrackInfo drops them, leaving just the title and file name.
        if (details != null)
        {
          outer.trackArtist = details.artist;
          outer.trackAlbum = details.album;
          outer.trackDate = details.date;
        }
        else
        {
          outer.trackArtist = "";
          outer.trackAlbum = "";
          outer.trackDate = "";
        }
        outer.trackComment = "";
        outer.trackFilename = item.filename;
        outer.saveTrackInfo();
        outer.trackInfoShown = true;
        outer.refreshControls();
        // saveTrackInfo has just removed the old dialog 2, so this call builds it again with the
        // new text.
        outer.showDialog(2);
      }
    }

    static final class NoInfoCallback
      implements Runnable
    {

        final Audioplayer_1586098184_ae187c9554 outer;
        final AudioItem item;

      NoInfoCallback(Audioplayer_1586098184_ae187c9554 activity, AudioItem audioitem)
      {
          this.outer = activity;
          this.item = audioitem;
      }

      @Override
      public final void run()
      {
        // Same steps as TrackInfoCallback with every tag empty, so dialog 2 shows only the title
        // and file name.
        outer.removeDialog(3);
        outer.stopProgress();
        outer.refreshControls();
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackDate = "";
        outer.trackComment = "";
        outer.trackFilename = item.filename;
        outer.saveTrackInfo();
        outer.trackInfoShown = true;
        outer.showDialog(2);
      }
    }

    static final class InfoFailedCallback
      implements Runnable
    {

        final Audioplayer_1586098184_ae187c9554 outer;

      InfoFailedCallback(Audioplayer_1586098184_ae187c9554 activity)
      {
        this.outer = activity;
      }

      @Override
      public final void run()
      {
        // Only the spinner is closed before the long toast; the track fields keep their earlier
        // values for the next dialog 2.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }
    }
}
