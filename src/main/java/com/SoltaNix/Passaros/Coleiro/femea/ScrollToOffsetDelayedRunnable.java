package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.ScrollView;

/**
 * Runnable that restores the saved vertical scroll offset of a ScrollView.
 */
final class ScrollToOffsetDelayedRunnable implements Runnable {

    final Audio163750 audio;
    final ScrollView scrollView;

    ScrollToOffsetDelayedRunnable(Audio163750 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The offset is read when the runnable runs, not when it is built, so the latest saved
        // value is used.
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
