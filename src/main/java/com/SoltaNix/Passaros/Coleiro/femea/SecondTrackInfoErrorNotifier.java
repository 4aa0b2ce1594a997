/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; the pending item
 * and info task are left untouched.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.Toast;

final class SecondTrackInfoErrorNotifier implements Runnable {
  final Audio163749 player;

  SecondTrackInfoErrorNotifier(final Audio163749 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    this.player.removeDialog(3);
    Toast.makeText(
            this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
        .show();
  }
}
