/*
 * Scrolls the given view to the activity's scrollPosition with x at 0. It reads that field when
 * run, not when created.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    ScrollToPositionRunnable2(Audio163747 audio163747, ScrollView scrollview) {
        activity = audio163747;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.scrollPosition);
    }

	final Audio163747 activity;
    final ScrollView scrollView;
}
