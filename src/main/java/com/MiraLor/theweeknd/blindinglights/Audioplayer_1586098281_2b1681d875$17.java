package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586098281_2b1681d875$17 implements TrackInfoListener {
    final Audioplayer_1586098281_2b1681d875 outer;
    final AudioItem item;

    Audioplayer_1586098281_2b1681d875$17(Audioplayer_1586098281_2b1681d875 paramAudioPlayer, AudioItem paramAudioItem) {
      this.outer = paramAudioPlayer;
      this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo paramTrackInfo) {
      // Dialog 3 is dropped before dialog 2 is shown with the collected info.
      this.outer.removeDialog(3);

      Audioplayer_1586098281_2b1681d875.access$5300(this.outer);

      this.outer.infoTitle = this.item.title;

      // A null info gives empty artist, album and genre rather than stale values from the previous
      // item.
      if (paramTrackInfo != null) {
        this.outer.infoArtist = paramTrackInfo.artist;

        this.outer.infoAlbum = paramTrackInfo.album;

        this.outer.infoGenre = paramTrackInfo.genre;
      }
      else {
        this.outer.infoArtist = "";

        this.outer.infoAlbum = "";

        this.outer.infoGenre = "";
      }

      // The comment is always cleared, because TrackInfo supplies none.
      this.outer.infoComment = "";

      this.outer.infoLocation = this.item.location;

      Audioplayer_1586098281_2b1681d875.access$5100(this.outer);

      // The flag is set before showDialog(2) so that the dialog built from it shows the fields
      // just filled.
      this.outer.showTrackInfo = true;

      Audioplayer_1586098281_2b1681d875.access$5500(this.outer);

      this.outer.showDialog(2);
    }
  }
