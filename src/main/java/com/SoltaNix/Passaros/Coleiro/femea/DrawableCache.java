/*
 * Pending requests, a handler and an index-to-drawable store sit here for a loader to use; the
 * context and the typed array are held only through weak references, so either may be gone when
 * read.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawables of one array resource, loaded on request by a DrawableLoader and kept by index.
 */
final class DrawableCache {

	final List<DrawableRequest> requests = new ArrayList<DrawableRequest>();
	/**
	 * Bound to the looper of the thread that builds the cache.
	 */
	final Handler handler = new Handler();
	final SparseArray<Drawable> store = new SparseArray<Drawable>();
	final WeakReference<Context> contextRef;
	WeakReference<TypedArray> typedArrayRef;
	private final int arrayResId;

	DrawableCache(Context context, int arrayResId) {
		this.contextRef = new WeakReference<Context>(context);
		this.arrayResId = arrayResId;
	}

	/**
	 * Must run before typedArrayRef is read, which stays null until then.
	 */
	void loadDrawables(Resources res) {
		typedArrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(arrayResId));
	}
}
