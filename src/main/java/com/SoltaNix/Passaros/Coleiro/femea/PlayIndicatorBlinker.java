/*
 * Each run flips the current time view between visible and invisible, so posting it repeatedly
 * makes the view blink. blinkVisible holds the visibility that the next run applies. With no view,
 * the flag stays unchanged.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.view.View;

final class PlayIndicatorBlinker implements Runnable {
  final Audio163749 player;

  PlayIndicatorBlinker(final Audio163749 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    if (this.player.currentTimeView != null) {
      if (this.player.blinkVisible) {
        this.player.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.player.currentTimeView.setVisibility(View.INVISIBLE);
      }
      this.player.blinkVisible = !this.player.blinkVisible;
    }
  }
}
