/*
 * Computes a boolean once per instance and returns the cached value on later calls.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.Activity;

public final class HomeAsUpHelper {
    private boolean homeAsUpResult;
    private boolean homeAsUpChecked;

    public HomeAsUpHelper(){
    }

    public final boolean shouldUseHomeAsUp(Activity activity, String s) {
        // Only the first call's arguments count. The result is true unless s is "none" and no
        // parent activity name is found.
        if (!homeAsUpChecked) {
            if (!"none".equals(s) || ActionBarHelper.getParentActivityName(activity) != null)
                homeAsUpResult = true;
            else
                homeAsUpResult = false;
            homeAsUpChecked = true;
        }
        return homeAsUpResult;
    }
}
