/*
 * Copies the player position to the seek bar and time label, and while playing it posts
 * activity.progressRunnable again 1000 ms later. Nothing happens without a service or a seek bar.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class ProgressUpdateRunnable22 implements Runnable
{

    ProgressUpdateRunnable22(Audio163753 audio163753)
    {
        activity = audio163753;
    }

    public final void run()
    {
        if (activity.audioService == null)
            return;
        if (activity.seekBar != null)
        {
            int position = activity.audioService.getPosition();
            // A position of -1 is still passed to the bar, but the label shows 0:00 instead of a
            // formatted time.
            if (position != -1)
            {
                activity.seekBar.setProgress(position);
                activity.setTimeText(TimeFormatter.format(position));
            } else
            {
                activity.seekBar.setProgress(position);
                activity.setTimeText("0:00");
            }
            if (activity.audioService.isPlaying())
                activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
        }
    }

    final Audio163753 activity;
}
