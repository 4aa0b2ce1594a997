/*
 * Moves the seek bar to the service's position and shows it as time. While the service plays it
 * reposts the activity's positionUpdater once a second, so the loop stops after a pause or stop
 * and must be posted again to restart.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class PlayerPositionUpdater implements Runnable {
	final Audio163691 audio;
	
	PlayerPositionUpdater(Audio163691 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (this.audio.audioService == null) {
		} else if (this.audio.seekBar != null) {
			int duration = this.audio.audioService.getPosition();
			// -1 means there is no position; the label then shows "0:00".
			if (duration != -1) {
				this.audio.seekBar.setProgress(duration);
				this.audio.setTimeCurrent(TimeFormatter.format(duration));
			} else {
				this.audio.seekBar.setProgress(duration);
				this.audio.setTimeCurrent("0:00");
			}

			if (this.audio.audioService.isPlaying()) {
				this.audio.seekBar.postDelayed(this.audio.positionUpdater, 1000L);
			}
		}
	}
}
