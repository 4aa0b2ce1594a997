package com.SoltaNix.Passaros.Coleiro.femea;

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
        // Each run flips autoPlayPending and then shows the time (0 is VISIBLE) or hides it while
        // keeping its space (4 is INVISIBLE).
        if (this.audio.timeCurrent != null) {
            if (this.audio.autoPlayPending) {
                this.audio.timeCurrent.setVisibility(0);
            } else {
                this.audio.timeCurrent.setVisibility(4);
            }
            this.audio.autoPlayPending = !this.audio.autoPlayPending;
        }
    }
}
