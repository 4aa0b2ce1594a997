/*
 * Toggles the activity's blink view on each run, showing it when blinkVisible is true and hiding
 * it otherwise, then flipping the flag so that successive runs alternate.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
    final Audio163751 activity;

    BlinkRunnable4(Audio163751 audio163751) {
        this.activity = audio163751;
    }

    @Override
    public final void run() {
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when a view exists, so a null view leaves the blink phase
            // frozen.
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
