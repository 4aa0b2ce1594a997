/*
 * Scrolls the given ScrollView to horizontal offset 0 and to the vertical offset kept in the
 * activity's trackInfoScrollY.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Audio163751 activity;
    final ScrollView scrollView;

    ScrollRunnable2(Audio163751 audio163751, ScrollView scrollView) {
        this.activity = audio163751;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
