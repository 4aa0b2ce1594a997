/*
 * Decodes twice: first only the bounds, to pick a power-of-two sample size, then the pixels at
 * that size.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/** Loads a screen's background image, scaled down to about the size of the screen. */
final class ImageLoader {

	private ImageLoader() {
	}

	static void loadImage(ImageView view, Resources res, int drawableResId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, drawableResId, options);
		int largest = Math.max(res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels);
		options.inSampleSize = 1;
		// Halves while the halved longer side still reaches the screen's longer side; e.g.
		// 4000x3000 on a 1920x1080 screen: 4000/2=2000>=1920 gives 2, then 4000/4=1000<1920 stops,
		// decoding 2000x1500.
		while (largest > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= largest) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawableResId, options);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			// When decoding fails, the view loads the resource itself at full size.
			view.setImageResource(drawableResId);
		}
	}
}
