/*
 * Clears the player's showingTrackInfo flag whenever the dialog it listens on is cancelled.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class SecondDialogCancelListener implements DialogInterface.OnCancelListener {
  final Audio163749 player;

  SecondDialogCancelListener(final Audio163749 player) {
    this.player = player;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    this.player.showingTrackInfo = false;
  }
}
