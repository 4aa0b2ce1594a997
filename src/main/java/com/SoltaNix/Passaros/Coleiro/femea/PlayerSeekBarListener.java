/*
 * Only user drags act: progress set by code, as the position updater does, arrives with fromUser
 * false and never seeks.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.SeekBar;

final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio163691 audio;
	
	PlayerSeekBarListener(Audio163691 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && (this.audio.audioService != null)) {
			// Outside playlist playback the label still follows the thumb, but the player is not
			// moved.
			if (this.audio.isPlayingPlaylist()) {
				this.audio.audioService.seekTo(progress);
			}
			this.audio.setTimeCurrent(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
