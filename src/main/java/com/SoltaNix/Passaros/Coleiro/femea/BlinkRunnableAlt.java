package com.SoltaNix.Passaros.Coleiro.femea;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {

    BlinkRunnableAlt(Audio163748 audio163748) {
        activity = audio163748;
    }

    @Override
    public final void run() {
        // Each run flips blinkVisible, so repeated posts make the time label blink between
        // visible and invisible.
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

	final Audio163748 activity;
}
