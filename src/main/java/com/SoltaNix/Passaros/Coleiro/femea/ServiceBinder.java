package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.Service;
import android.os.Binder;

/** Binder that hands a bound client the service itself (AudioService, AudioCacheService). */
public class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(Service service) {
		// The object itself is handed over, so only clients in the same process can use it.
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
