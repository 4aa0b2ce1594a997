package com.SoltaNix.Passaros.Coleiro.femea;

import android.graphics.Color;

/** Colours given as text in the screens. */
final class ColorUtil {

	private ColorUtil() {
	}

	/** The colour of "#rrggbb" or "#aarrggbb". */
	static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
