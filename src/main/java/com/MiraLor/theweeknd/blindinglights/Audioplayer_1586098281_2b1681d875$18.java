package com.MiraLor.theweeknd.blindinglights;

final class Audioplayer_1586098281_2b1681d875$18 implements Runnable {
    final Audioplayer_1586098281_2b1681d875 outer;
    final AudioItem item;

    Audioplayer_1586098281_2b1681d875$18(Audioplayer_1586098281_2b1681d875 paramAudioPlayer, AudioItem paramAudioItem) {
      this.outer = paramAudioPlayer;
      this.item = paramAudioItem;
    }

    @Override
    public final void run() {
      // This does the same as the $17 callback with null info, except access$5500 runs before the
      // fields are filled rather than after the flag is set.
      this.outer.removeDialog(3);

      Audioplayer_1586098281_2b1681d875.access$5300(this.outer);

      Audioplayer_1586098281_2b1681d875.access$5500(this.outer);

      this.outer.infoTitle = this.item.title;

      // All metadata is blanked because no track info is available on this path.
      this.outer.infoArtist = "";

      this.outer.infoAlbum = "";

      this.outer.infoGenre = "";

      this.outer.infoComment = "";

      this.outer.infoLocation = this.item.location;

      Audioplayer_1586098281_2b1681d875.access$5100(this.outer);

      this.outer.showTrackInfo = true;

      this.outer.showDialog(2);
    }
  }
