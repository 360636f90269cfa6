package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586098281_2b1681d875$17 implements TrackInfoListener {
    final Audioplayer_1586098281_2b1681d875 outer;
    final AudioItem item;

    Audioplayer_1586098281_2b1681d875$17(Audioplayer_1586098281_2b1681d875 activity, AudioItem item) {
      this.outer = activity;
      this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
      // Dialog 3 is dropped before dialog 2 is shown with the collected info.
      this.outer.removeDialog(3);

      this.outer.stopProgress();

      this.outer.infoTitle = this.item.title;

      // A null info gives empty artist, album and genre rather than stale values from the previous
      // item.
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

      // The comment is always cleared, because TrackInfo supplies none.
      this.outer.infoComment = "";

      this.outer.infoLocation = this.item.location;

      this.outer.saveTrackInfo();

      // The flag is set before showDialog(2) so that the dialog built from it shows the fields
      // just filled.
      this.outer.showTrackInfo = true;

      this.outer.refreshControls();

      this.outer.showDialog(2);
    }
  }
