/*
 * When its dialog is cancelled, clears the player's showingTrackInfo flag, so the player no longer
 * treats track info as on screen.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
  final Audio163748 player;

  DialogCancelListener2(final Audio163748 player) {
    this.player = player;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    this.player.showingTrackInfo = false;
  }
}
