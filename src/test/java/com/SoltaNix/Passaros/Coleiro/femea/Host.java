package com.SoltaNix.Passaros.Coleiro.femea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;

/**
 * The host's part under Robolectric, which stands in for the device and its system: external
 * storage is mounted, the media player answers every data source as a one-second track, binding to the app's services hands
 * over one real instance of each, and runServices() delivers the intents that the app started
 * to its services, as the system would. Background tasks run as soon as they are started.
 */
final class Host {

	static AudioCacheService cacheService;
	static AudioService audioService;

	private Host() {
	}

	static void start() {
		Application app = RuntimeEnvironment.getApplication();
		// Every data source is 1000 ms long, with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Background work then runs inside execute() itself.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One instance per service, reused for every bind and start, so service state carries
		// across screens within a test.
		cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
		bindable(app, cacheService, new Intent(app, AudioCacheService.class));
		audioService = Robolectric.buildService(AudioService.class).create().get();
		bindable(app, audioService, new Intent(AudioService.ACTION_START, null, app, AudioService.class),
				new Intent(AudioService.ACTION_PLAY, null, app, AudioService.class));
	}

	/** Binding any of these intents hands the client service's binder. */
	static void bindable(Application app, Service service, Intent... intents) {
		for (Intent intent : intents) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(app, service.getClass()), service.onBind(intent));
		}
	}

	/**
	 * Delivers every intent started for a service, and what those start in turn. Robolectric
	 * also lists the intents that were only bound: the cache service's bind intent (it has no
	 * action) and a play intent bound right after it was started are not delivered.
	 */
	static void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		Intent previous = null;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; previous = intent) {
			String name = intent.getComponent().getClassName();
			// The same Intent object twice in a row was started and then bound; it is delivered
			// once.
			if (intent == previous) {
				continue;
			} else if (name.equals(AudioService.class.getName())) {
				audioService.onStartCommand(intent, 0, 1);
			} else if (name.equals(AudioCacheService.class.getName())) {
				// Only an intent with an action is a start; the bind intent has none.
				if (intent.getAction() != null) {
					cacheService.onStartCommand(intent, 0, 1);
				}
			} else {
				// Anything else must be an IntentService; a fresh one is built and its protected
				// onHandleIntent is called through reflection.
				Class<? extends IntentService> type = Class.forName(name).asSubclass(IntentService.class);
				IntentService service = Robolectric.buildService(type, intent).create().get();
				Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			}
			// Idling after each delivery lets it start further services, which this loop then
			// picks up.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
