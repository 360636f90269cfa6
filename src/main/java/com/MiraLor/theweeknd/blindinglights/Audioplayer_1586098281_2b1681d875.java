/*
 * Connects the shared Audioplayer base to one playlist manager class and supplies the callbacks
 * that carry track load and track info results back into this activity. Each factory override
 * builds a new listener holding this activity and, where given, the AudioItem, so results land on
 * the screen that asked for them. A status with a network or download failure code parks its
 * message in errorMessage, which is handed on when onLoaded arrives. Both info callbacks fill the
 * six info fields, save them through setTrackInfo, set showTrackInfo and show dialog 2; the
 * failure callback only removes dialog 3 and shows a toast.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.content.Intent;
import android.widget.Toast;

/** The player screen of version 1586098281_2b1681d875: the fields and methods its callbacks use. */
public class Audioplayer_1586098281_2b1681d875 extends Audioplayer {
    /** The message of the last failed track load. */
    String errorMessage;
    /**
     * Staging values for setTrackInfo; within this file only the two info callbacks write them,
     * and both set infoComment to an empty string.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    /**
     * Set to true by both info callbacks; nothing in this file sets it back to false.
     */
    boolean showTrackInfo;

    public Audioplayer_1586098281_2b1681d875() {
        // The base constructor receives the manager's Class object, which ties this screen to that
        // manager.
        super(Audioplayer_1586098281_2b1681d875_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586098281_2b1681d875_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // The playlist is read and written through static methods of the manager class, not kept
        // in a field of this activity.
        return Audioplayer_1586098281_2b1681d875_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1586098281_2b1681d875_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLoader.LoadListener newLoadListener(AudioItem item) {
        // A new listener on each call, so every load reports against the item it was started for.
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
        // Supplies whatever the last failure-coded status stored, or the field's default null if
        // none has been stored.
        onTrackLoaded(item, result, errorMessage);
    }

    void saveTrackInfo() {
        // The six staged fields are passed positionally, so setTrackInfo receives them in exactly
        // the order listed here.
        setTrackInfo(infoTitle, infoArtist, infoAlbum,
                infoGenre, infoComment, infoLocation);
    }

    /**
     * Holds strong references to the activity and the item for as long as the loader keeps this
     * listener.
     */
    static final class TrackLoadListener implements TrackLoader.LoadListener {
        final Audioplayer_1586098281_2b1681d875 outer;
        final AudioItem item;

        TrackLoadListener(Audioplayer_1586098281_2b1681d875 activity, AudioItem item) {
          this.outer = activity;
          this.item = item;
        }

        @Override
        public final void onLoaded(LoadResult result) {
          outer.onTrackLoaded(item, result);
        }

        @Override
        public final void onStatus(String message, int code) {
          // Any other status code leaves errorMessage untouched, so a message stored earlier
          // survives it.
          if (code == TrackLoader.NO_NETWORK || code == TrackLoader.DOWNLOAD_FAILED) {
            this.outer.errorMessage = message;
          }
        }
    }

    static final class TrackInfoCallback implements TrackInfoListener {
        final Audioplayer_1586098281_2b1681d875 outer;
        final AudioItem item;

        TrackInfoCallback(Audioplayer_1586098281_2b1681d875 activity, AudioItem item) {
          this.outer = activity;
          this.item = item;
        }

        @Override
        public final void onTrackInfo(final TrackInfo info) {
          // Dialog 3 is removed and stopProgress called before anything else, so both happen
          // whether or not info is null.
          this.outer.removeDialog(3);

          this.outer.stopProgress();

          // The title always comes from the item, never from the returned info.
          this.outer.infoTitle = this.item.title;

          // With null info the else branch stores empty strings instead of nulls for artist, album
          // and genre.
          if (info != null) {
            this.outer.infoArtist = info.artist;

            this.outer.infoAlbum = info.album;

            this.outer.infoGenre = info.genre;
          }
          else {
            this.outer.infoArtist = "";

            this.outer.infoAlbum = "";

            this.outer.infoGenre = "";
          }

          this.outer.infoComment = "";

          this.outer.infoLocation = this.item.location;

          // Saving comes before setting the flag and calling refreshControls, so both of those
          // happen after the info is stored.
          this.outer.saveTrackInfo();

          this.outer.showTrackInfo = true;

          this.outer.refreshControls();

          // Dialog 2 is shown last, once every field is filled and saved.
          this.outer.showDialog(2);
        }
    }

    static final class NoInfoCallback implements Runnable {
        final Audioplayer_1586098281_2b1681d875 outer;
        final AudioItem item;

        NoInfoCallback(Audioplayer_1586098281_2b1681d875 activity, AudioItem item) {
          this.outer = activity;
          this.item = item;
        }

        @Override
        public final void run() {
          // This does the same as the track info callback with null info, except refreshControls
          // runs before the fields are filled rather than after the flag is set.
          this.outer.removeDialog(3);

          this.outer.stopProgress();

          this.outer.refreshControls();

          this.outer.infoTitle = this.item.title;

          this.outer.infoArtist = "";

          this.outer.infoAlbum = "";

          this.outer.infoGenre = "";

          this.outer.infoComment = "";

          this.outer.infoLocation = this.item.location;

          this.outer.saveTrackInfo();

          this.outer.showTrackInfo = true;

          this.outer.showDialog(2);
        }
    }

    /**
     * Unlike the two other info callbacks, it closes dialog 3 without calling stopProgress or
     * touching the info fields.
     */
    static final class InfoFailedCallback
      implements Runnable
    {
      final Audioplayer_1586098281_2b1681d875 outer;

      InfoFailedCallback(Audioplayer_1586098281_2b1681d875 activity)
      {
        this.outer = activity;
      }

      @Override
      public final void run()
      {
        this.outer.removeDialog(3);
        // The activity serves as the toast's Context, and the long duration is used.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }
    }
}
