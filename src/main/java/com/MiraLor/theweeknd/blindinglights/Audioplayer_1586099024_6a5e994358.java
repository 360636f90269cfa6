/*
 * Links the Audioplayer base to its own playlist manager class and supplies the callbacks that
 * write load and info results into this activity. The factory methods return new callback objects
 * holding this activity as outer, plus the AudioItem for all but the failure callback. When
 * onStatus reports a network or download failure, its message goes into loadErrorMessage and is
 * passed on with the next result through onTrackLoaded. The info callbacks fill six fields ending
 * in infoFilename, save them with setTrackInfo, set showingTrackInfo and show dialog 2; on
 * failure, dialog 3 is removed and a toast shown.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;
import android.widget.Toast;

/** The player screen of version 1586099024_6a5e994358: the fields and methods its callbacks use. */
public class Audioplayer_1586099024_6a5e994358 extends Audioplayer {
    /** The message of the last failed track load. */
    String loadErrorMessage;
    /**
     * Written only by the two info callbacks; infoComment is always empty, and infoFilename is
     * copied from item.filename.
     */
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoFilename;
    /**
     * Set true by both info callbacks; no code in this file clears it.
     */
    boolean showingTrackInfo;

    public Audioplayer_1586099024_6a5e994358() {
        // The base constructor gets the manager's Class object.
        super(Audioplayer_1586099024_6a5e994358_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586099024_6a5e994358_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // Playlist state is reached through static methods of the manager class, not through this
        // instance.
        return Audioplayer_1586099024_6a5e994358_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586099024_6a5e994358_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        // Creates a separate listener for each call, holding this activity and the given item.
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
        // Adds loadErrorMessage, which is null until a failure-coded status has been stored.
        onTrackLoaded(item, result, loadErrorMessage);
    }

    void saveTrackInfo() {
        // The fields are passed positionally, in the order shown, to setTrackInfo.
        setTrackInfo(infoTitle, infoArtist, infoAlbum,
                infoYear, infoComment, infoFilename);
    }

    /**
     * Relays loader events to the activity given at construction, keeping the item so the result
     * belongs to the right track.
     */
    static final class TrackLoadListener
    implements TrackLoader.LoadListener
    {
      final Audioplayer_1586099024_6a5e994358 outer;
      final AudioItem item;

      TrackLoadListener(Audioplayer_1586099024_6a5e994358 activity, AudioItem item)
      {
        this.outer = activity;
        this.item = item;
      }

      @Override
      public final void onLoaded(LoadResult result)
      {
        outer.onTrackLoaded(item, result);
      }

      @Override
      public final void onStatus(String message, int code)
      {
        // The if guards only the single assignment below; any other code leaves the stored message
        // as it was.
        if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED)
          this.outer.loadErrorMessage = message;
      }
    }

    static final class TrackInfoCallback
    implements TrackInfoListener
    {
      final Audioplayer_1586099024_6a5e994358 outer;
      final AudioItem item;

      TrackInfoCallback(Audioplayer_1586099024_6a5e994358 activity, AudioItem item)
      {
        this.outer = activity;
        this.item = item;
      }

      @Override
      public final void onTrackInfo(TrackInfo info)
      {
        // Dialog 3 is removed and progress stopped first, on every path through this method.
        this.outer.removeDialog(3);
        this.outer.stopProgress();
        // The title comes from the item even when info is available.
        this.outer.infoTitle = this.item.title;
        // Null info is replaced by empty strings for artist, album and year.
        if (info != null)
        {
          this.outer.infoArtist = info.artist;
          this.outer.infoAlbum = info.album;
          this.outer.infoYear = info.year;
        }
        else
        {
          this.outer.infoArtist = "";
          this.outer.infoAlbum = "";
          this.outer.infoYear = "";
        }
        this.outer.infoComment = "";
        // item is dereferenced unchecked, so it must be non-null.
        this.outer.infoFilename = this.item.filename;
        // Saved before showingTrackInfo is set and refreshControls is called.
        this.outer.saveTrackInfo();
        this.outer.showingTrackInfo = true;
        this.outer.refreshControls();
        // Dialog 2 appears only after the fields are filled and saved.
        this.outer.showDialog(2);
      }
    }

    static final class NoInfoCallback
    implements Runnable
    {
      final Audioplayer_1586099024_6a5e994358 outer;
      final AudioItem item;

      NoInfoCallback(Audioplayer_1586099024_6a5e994358 activity, AudioItem item)
      {
        this.outer = activity;
        this.item = item;
      }

      @Override
      public final void run()
      {
        this.outer.removeDialog(3);
        this.outer.stopProgress();
        // refreshControls runs here before the fields and showingTrackInfo change, the reverse of
        // TrackInfoCallback, where it follows them.
        this.outer.refreshControls();
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoComment = "";
        this.outer.infoFilename = this.item.filename;
        this.outer.saveTrackInfo();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
      }
    }

    /**
     * Takes no item, because failure records nothing about the track; stopProgress is not called
     * here either.
     */
    static final class InfoFailedCallback
    implements Runnable
    {
      final Audioplayer_1586099024_6a5e994358 outer;

      InfoFailedCallback(Audioplayer_1586099024_6a5e994358 activity)
      {
        this.outer = activity;
      }

      @Override
      public final void run()
      {
        this.outer.removeDialog(3);
        // The outer activity is the toast's Context, and the text is shown for the long duration.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }
    }
}
