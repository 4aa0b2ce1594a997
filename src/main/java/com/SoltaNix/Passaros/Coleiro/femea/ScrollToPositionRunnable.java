/*
 * Scrolls the given view to the activity's infoScrollY, read when run rather than at construction,
 * so a later post uses the latest stored offset.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio163688 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio163688 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {

        scrollView.scrollTo(0, activity.infoScrollY);
    }
}
