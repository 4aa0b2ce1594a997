/*
 * Copies the playback position into the playlist activity's seek bar and current-time label,
 * formatted by Audio163689.formatPosition. While the service is playing, it reposts the activity's
 * progressRunnable one second later, so updates stop when playback stops or no seek bar exists.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class PlaylistProgressUpdater implements Runnable {
    final Audio163689 activity;

    PlaylistProgressUpdater(Audio163689 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        if(activity.audioService != null) {

            // Update ui if bound to service
            if(activity.seekBar != null) {

                // Update seek bar progress
                int position = activity.audioService.getPosition();
                // -1 is the one value treated specially. Any other position, including 0, is
                // formatted.
                if(position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(Audio163689.formatPosition(position));
                }
                else {
                    // Reset seek bar to start
                    activity.seekBar.setProgress(position);
                    // The bar still receives -1; only the label is forced to 0:00.
                    activity.setTimeCurrent("0:00");
                }

                // Keep updating while playing
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
            }
        }
    }
}
