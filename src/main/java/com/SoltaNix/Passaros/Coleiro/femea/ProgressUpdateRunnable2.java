/*
 * Moves the seek bar and time label to the service's position. While the service is playing, it
 * reposts activity.progressUpdater every 1000 ms, so updates stop after a pause.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class ProgressUpdateRunnable2 implements Runnable {
    ProgressUpdateRunnable2(Audio163747 audio163747) {
        activity = audio163747;
    }

    @Override
    public final void run() {
        if (activity.audioService == null)
            return;
        if (activity.seekBar != null) {
            int i = activity.audioService.getPosition();
            // A position of -1 is still passed to the seek bar, but the label shows "0:00" rather
            // than a formatted -1.
            if (i != -1) {
                activity.seekBar.setProgress(i);
                activity.setCurrentTime(TimeFormatter.format(i));
            } else {
                activity.seekBar.setProgress(i);
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying())
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
        }
    }

	final Audio163747 activity;
}
