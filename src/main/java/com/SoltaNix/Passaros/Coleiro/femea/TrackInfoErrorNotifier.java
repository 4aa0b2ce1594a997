/*
 * Removes dialog 3 and shows a long toast that track info could not be obtained; unlike the
 * success paths, it does not clear the pending item or the info task.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {
  final Audio163748 player;

  TrackInfoErrorNotifier(final Audio163748 player) {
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
