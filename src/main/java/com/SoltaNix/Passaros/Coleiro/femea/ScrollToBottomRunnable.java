/*
 * Scrolls the given view to the player's saved trackInfoScrollY offset with x at 0; it scrolls to
 * that offset, not to the bottom.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
  final Audio163748 player;
  final ScrollView scrollView;

  ScrollToBottomRunnable(final Audio163748 player, final ScrollView scrollView) {
    this.player = player;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
  }
}
