package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Each run flips visibility, so reposting it makes the view blink.
 */
final class BlinkRunnable4 implements Runnable {
    final Audio163751 activity;

    BlinkRunnable4(Audio163751 audio163751) {
        this.activity = audio163751;
    }

    @Override
    public final void run() {
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(0);
            } else {
                // 0 means VISIBLE and 4 means INVISIBLE; INVISIBLE keeps the layout space, so
                // neighbouring views do not move.
                this.activity.blinkView.setVisibility(4);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
