/*
 * Each run shows or hides the activity's current-time view, picked by the activity's blinkShowNext
 * flag, and then flips that flag, so posting it repeatedly makes the label blink.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Audio163687 activity;

    BlinkRunnable(Audio163687 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrent != null) {
            if (activity.blinkShowNext)
                activity.timeCurrent.setVisibility(View.VISIBLE);
            else
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            // Only flipped when the view exists, so the next run continues the blink where it
            // stopped.
            activity.blinkShowNext = !activity.blinkShowNext;
        }
    }
}
