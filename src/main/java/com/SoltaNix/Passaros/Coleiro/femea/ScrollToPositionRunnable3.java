/*
 * Scrolls the given ScrollView vertically to the activity's scrollPosition, read when run rather
 * than at construction, with a horizontal offset of 0.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable
{

    ScrollToPositionRunnable3(Audio163752 audio163752, ScrollView scrollview)
    {
        activity = audio163752;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, activity.scrollPosition);
    }

    final Audio163752 activity;
    final ScrollView scrollView;
}
