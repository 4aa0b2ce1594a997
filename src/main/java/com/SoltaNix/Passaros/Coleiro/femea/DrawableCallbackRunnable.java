/*
 * Posted through the cache's handler when a request's drawable is already stored; it reads the
 * drawable from the store by the request's index and passes it to the callback.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.graphics.drawable.Drawable;

final class DrawableCallbackRunnable implements Runnable {

    final DrawableLoader loader;
    final DrawableRequest item;

    DrawableCallbackRunnable(DrawableLoader drawableLoader, DrawableRequest drawableRequest) {
        loader = drawableLoader;
        item = drawableRequest;
    }

    @Override
    public final void run() {
        if (item.callback != null) {
            Drawable drawable = loader.cache.store.get(item.index);
            // The store can hold a null entry for the index; in that case, or when the callback is
            // null, nothing is delivered.
            if (drawable != null) {
                item.callback.onDrawableLoaded(drawable);
            }
        }
    }
}
