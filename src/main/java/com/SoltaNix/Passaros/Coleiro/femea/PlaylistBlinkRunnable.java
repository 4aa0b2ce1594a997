/*
 * Each run shows or hides the playlist activity's current-time view according to blinkOn, then
 * flips the flag. A missing view leaves the flag unchanged, and the runnable does not reschedule
 * itself.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.view.View;

final class PlaylistBlinkRunnable implements Runnable {
    final Audio163689 activity;

    PlaylistBlinkRunnable(Audio163689 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        // Toggle visibility of the current time so it blinks
        if(activity.timeCurrentView != null) {

            if(activity.blinkOn)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);

            activity.blinkOn = !activity.blinkOn;
        }
    }
}
