package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586098281_2b1681d875$18 implements Runnable {
    final Audioplayer_1586098281_2b1681d875 outer;
    final AudioItem item;

    Audioplayer_1586098281_2b1681d875$18(Audioplayer_1586098281_2b1681d875 activity, AudioItem item) {
      this.outer = activity;
      this.item = item;
    }

    @Override
    public final void run() {
      // This does the same as the track info callback with null info, except refreshControls runs before the
      // fields are filled rather than after the flag is set.
      this.outer.removeDialog(3);

      this.outer.stopProgress();

      this.outer.refreshControls();

      this.outer.infoTitle = this.item.title;

      // All metadata is blanked because no track info is available on this path.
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
