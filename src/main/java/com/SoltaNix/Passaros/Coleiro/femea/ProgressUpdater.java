/*
 * Copies the service's playback position into the seek bar and time label, then reposts itself
 * after 1000 ms while playing, so the loop ends once playback stops.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class ProgressUpdater implements Runnable {

    final Audio163687 activity;

    ProgressUpdater(Audio163687 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null)
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 shows "0:00" in the label, but the bar still receives -1.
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
}
