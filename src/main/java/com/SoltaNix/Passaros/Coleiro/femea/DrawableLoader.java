/*
 * Empties the cache's request queue, answering each request from the drawable store or loading the
 * drawable at its index from a TypedArray. Results are delivered through the cache's handler.
 * Context and TypedArray are held by references that may yield null. When the array is gone but
 * the context remains, the cache reloads the drawables before loading. The whole drain holds this
 * loader's lock, so overlapping run calls take turns.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class DrawableLoader implements Runnable {

    final DrawableCache cache;

    DrawableLoader(DrawableCache drawableCache) {
        this.cache = drawableCache;
    }

    @Override
    public final void run() {
        DrawableRequest drawableRequest;
        synchronized (this) {
            // Requests are taken from the front, index 0 each time, until the list is empty.
            while (this.cache.requests.size() > 0) {
                drawableRequest = this.cache.requests.remove(0);
                if (drawableRequest != null) {
                    // Both checks are needed because a key can be present with a null drawable;
                    // such an entry is loaded again rather than delivered.
                    if (this.cache.store.contains(drawableRequest.index) && this.cache.store.get(drawableRequest.index) != null) {
                        this.cache.handler.post(new DrawableCallbackRunnable(this, drawableRequest));
                    } else {
                        Context context;
                        TypedArray typedArray;
                        if (this.cache.contextRef != null) {
                            context = this.cache.contextRef.get();
                        } else {
                            context = null;
                        }
                        if (this.cache.typedArrayRef != null) {
                            typedArray = this.cache.typedArrayRef.get();
                        } else {
                            typedArray = null;
                        }
                        // After loadDrawables the reference is read again; if it still yields
                        // null, the request is dropped without a callback.
                        if (typedArray == null && context != null) {
                            this.cache.loadDrawables(context.getResources());
                            if (this.cache.typedArrayRef != null) {
                                typedArray = this.cache.typedArrayRef.get();
                            }
                        }
                        // A request outside the array is dropped silently. For example, index 5
                        // with a 3-entry array, or any negative index, gets no callback.
                        if (context != null && typedArray != null && drawableRequest != null
                                && drawableRequest.index >= 0 && drawableRequest.index < 0x00FFFFFF
                                && drawableRequest.index < typedArray.length()) {
                            try {
                                Drawable drawable = typedArray.getDrawable(drawableRequest.index);
                                if (drawable != null) {
                                    // The drawable is stored before posting, so a later request
                                    // for the same index takes the cached path through
                                    // DrawableCallbackRunnable.
                                    this.cache.store.put(drawableRequest.index, drawable);
                                    this.cache.handler.post(new DrawablePostRunnable(this, drawableRequest, drawable));
                                }
                            } catch (Resources.NotFoundException e) {
                                // missing resource: the request is skipped
                            }
                        }
                    }
                }
            }
        }
    }
}
