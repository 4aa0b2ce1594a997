package com.SoltaNix.Passaros.Coleiro.femea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric, which stands in for the device: the media player answers
 * every data source as a one-second track, and binding to the app's services hands over real
 * instances of them.
 */
final class Host {

	private Host() {
	}

	static AudioCacheService cacheService;

	static void start() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		cacheService = bindable(app, Robolectric.buildService(AudioCacheService.class).create().get(),
				new Intent(app, AudioCacheService.class));
	}

	/** Binding any of these intents hands the client service's binder. */
	static <T extends Service> T bindable(Application app, T service, Intent... intents) {
		for (Intent intent : intents) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(app, service.getClass()), service.onBind(intent));
		}
		return service;
	}
}
