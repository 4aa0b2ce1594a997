package com.SoltaNix.Passaros.Coleiro.femea;

final class BlinkRunnableAlt implements Runnable {

    BlinkRunnableAlt(Audio163748 audio163748) {
        activity = audio163748;
    }

    @Override
    public final void run() {
        // Each run flips seekingEnabled, so repeated posts make the time label blink between
        // visible and invisible.
        if (activity.currentTimeView != null) {
            if (activity.seekingEnabled)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            activity.seekingEnabled = !activity.seekingEnabled;
        }
    }

	final Audio163748 activity;
}
