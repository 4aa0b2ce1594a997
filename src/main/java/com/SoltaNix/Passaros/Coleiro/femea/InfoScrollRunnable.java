/*
 * Scrolls vertically only, to the offset held in the activity's infoScrollY when it runs rather
 * than when it is built.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.ScrollView;

/**
 * Restores the scroll position of Audio163689's track info dialog.
 */
final class InfoScrollRunnable implements Runnable {
    final Audio163689 activity;
    final ScrollView scrollView;

    InfoScrollRunnable(Audio163689 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {

        scrollView.scrollTo(0, activity.infoScrollY);
    }
}
