/*
 * Clears the player's showingTrackInfo flag on a click; the which argument is not checked, so
 * every button does the same.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class SecondDialogClickListener implements DialogInterface.OnClickListener {
  final Audio163749 player;

  SecondDialogClickListener(final Audio163749 player) {
    this.player = player;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    this.player.showingTrackInfo = false;
  }
}
