package com.SoltaNix.Passaros.Coleiro.femea;

import android.view.View;

/**
 * Runnable that toggles the current-time TextView between visible and
 * invisible states.
 */
final class BlinkRunnable6 implements Runnable {

    final Audio163750 audio;

    BlinkRunnable6(Audio163750 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Each run shows the time or hides it while keeping its space, then flips blinkVisible.
        if (this.audio.timeCurrent != null) {
            if (this.audio.blinkVisible) {
                this.audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
