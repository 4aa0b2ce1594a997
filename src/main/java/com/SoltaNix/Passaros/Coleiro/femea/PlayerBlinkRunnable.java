/*
 * Each run shows or hides the current-time view according to blinkOn, then flips the flag. It does
 * not repost itself, so the blinking lasts only as long as something keeps posting it.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.view.View;

final class PlayerBlinkRunnable implements Runnable {
    final Audio163688 player;

    PlayerBlinkRunnable(Audio163688 player) {
        this.player = player;
    }

    @Override
    public final void run() {

        // Toggle visibility of the current time so it blinks
        if(player.timeCurrentView != null) {

            if(player.blinkOn)
                player.timeCurrentView.setVisibility(View.VISIBLE);
            else
                player.timeCurrentView.setVisibility(View.INVISIBLE);

            player.blinkOn = !player.blinkOn;
        }
    }
}
