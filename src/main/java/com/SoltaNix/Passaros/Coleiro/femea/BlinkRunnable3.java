package com.SoltaNix.Passaros.Coleiro.femea;

final class BlinkRunnable3 implements Runnable {
    BlinkRunnable3(Audio163747 audio163747) {
        activity = audio163747;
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

	final Audio163747 activity;
}
