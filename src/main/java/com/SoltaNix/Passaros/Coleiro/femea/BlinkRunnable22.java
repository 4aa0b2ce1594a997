/*
 * Toggles the activity's blink view once per run, showing it when blinkVisible is set and hiding
 * it otherwise, then flips the flag; does nothing while blinkView is null.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.view.View;

final class BlinkRunnable22 implements Runnable
{

    BlinkRunnable22(Audio163753 audio163753)
    {
        activity = audio163753;
    }

    public final void run()
    {
        if (activity.blinkView != null)
        {
            if (activity.blinkVisible)
                activity.blinkView.setVisibility(View.VISIBLE);
            else
                activity.blinkView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    final Audio163753 activity;
}
