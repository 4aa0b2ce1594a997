/*
 * On cancel, cancels the player's infoLoadTask, clears the task reference and the pending item,
 * and removes dialog 3.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class SecondLoadTaskCancelListener implements DialogInterface.OnCancelListener {
  final Audio163749 player;

  SecondLoadTaskCancelListener(final Audio163749 player) {
    this.player = player;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    // If no load task exists, the cancel does nothing, and dialog 3 is not removed either.
    if (this.player.infoLoadTask == null) {
      return;
    }
    this.player.infoLoadTask.cancel(true);
    this.player.clearTrackInfoTask();
    this.player.clearPendingItem();
    this.player.removeDialog(3);
  }
}
