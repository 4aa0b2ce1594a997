/*
 * Scrolls the given ScrollView vertically to the activity's stored trackInfoScrollY, keeping x at
 * 0.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

    final Audio163687 activity;
    final ScrollView view;

    ScrollRunnable(Audio163687 audioActivity, ScrollView scrollview) {
        activity = audioActivity;
        view = scrollview;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
