/*
 * Delivers a freshly loaded drawable to the request's callback on the handler's thread, using the
 * drawable passed in rather than reading the store; a null callback skips delivery.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.graphics.drawable.Drawable;

final class DrawablePostRunnable implements Runnable {

    final DrawableLoader loader;
    final DrawableRequest item;
    final Drawable drawable;

    DrawablePostRunnable(DrawableLoader drawableLoader, DrawableRequest drawableRequest, Drawable drawable) {
        loader = drawableLoader;
        item = drawableRequest;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (item.callback != null) {
            item.callback.onDrawableLoaded(drawable);
        }
    }
}
