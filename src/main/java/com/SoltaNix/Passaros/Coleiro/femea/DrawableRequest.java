package com.SoltaNix.Passaros.Coleiro.femea;

import android.graphics.drawable.Drawable;

/** A request for the drawable at index of a DrawableCache, answered through callback. */
final class DrawableRequest {

	interface Callback {
		void onDrawableLoaded(Drawable drawable);
	}

	/**
	 * Position in the DrawableCache's array resource, used as the key of its store.
	 */
	final int index;
	final Callback callback;

	DrawableRequest(int index, Callback callback) {
		this.index = index;
		this.callback = callback;
	}
}
