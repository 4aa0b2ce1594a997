/*
 * Copies the playback position into the seek bar and the current-time label, then reposts the
 * activity's progressRunnable every second while playing, so one post keeps updates going until
 * playback stops.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class PlayerProgressUpdater implements Runnable {
    final Audio163688 player;

    PlayerProgressUpdater(Audio163688 player) {
        this.player = player;
    }

    @Override
    public final void run() {

        if(player.audioService != null) {

            if(player.seekBar != null) {

                int position = player.audioService.getPosition();
                // A position of -1 is still passed to the bar unchanged, while the label shows
                // 0:00 instead of a formatted time.
                if(position != -1) {
                    player.seekBar.setProgress(position);
                    player.setTimeCurrent(TimeFormatter.format(position));
                }
                else {
                    player.seekBar.setProgress(position);
                    player.setTimeCurrent("0:00");
                }

                if(player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.progressRunnable, 1000);
            }
        }
    }
}
