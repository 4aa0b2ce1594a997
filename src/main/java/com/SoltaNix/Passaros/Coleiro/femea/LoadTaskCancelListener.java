/*
 * When its dialog is cancelled, cancels the player's infoTask, clears the task and the pending
 * item, and removes dialog 3.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class LoadTaskCancelListener implements DialogInterface.OnCancelListener {
  final Audio163748 player;

  LoadTaskCancelListener(final Audio163748 player) {
    this.player = player;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    // With no task running there is nothing to tear down, so dialog 3 is left in place as well.
    if (this.player.infoTask == null) {
      return;
    }
    this.player.infoTask.cancel(true);
    this.player.clearTrackInfoTask();
    this.player.clearPendingItem();
    this.player.removeDialog(3);
  }
}
