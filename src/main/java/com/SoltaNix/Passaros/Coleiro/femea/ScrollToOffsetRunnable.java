/*
 * Scrolls the given ScrollView to x 0 and to the activity's trackInfoScrollY, read when the
 * runnable runs rather than when it is built.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.ScrollView;

/**
 * Runnable that restores the scroll position of a ScrollView.
 */
final class ScrollToOffsetRunnable implements Runnable {

    final Audio163749 audio;
    final ScrollView scrollView;

    ScrollToOffsetRunnable(Audio163749 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
