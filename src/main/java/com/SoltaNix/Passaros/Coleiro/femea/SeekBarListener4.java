/*
 * Reacts only to user drags while the audio service is bound. It seeks the player only when the
 * activity is playing its playlist, but updates the time label to the dragged position in either
 * case.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener
{

    SeekBarListener4(Audio163753 audio163753)
    {
        activity = audio163753;
    }

    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if (fromUser && activity.audioService != null)
        {
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setTimeText(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio163753 activity;
}
