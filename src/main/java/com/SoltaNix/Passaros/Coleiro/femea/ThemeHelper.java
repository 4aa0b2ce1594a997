package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.Activity;

/** Applies the app's theme to a screen once its views are set up. */
final class ThemeHelper {

	private ThemeHelper() {
	}

	static void apply(Activity activity) {
		// With false, attributes the theme already defines win; the style only fills the rest.
		activity.getTheme().applyStyle(ActionBarHelper.getThemeId(activity), false);
	}
}
