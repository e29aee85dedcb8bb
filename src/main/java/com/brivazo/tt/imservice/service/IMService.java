/*
 * Bound Android service that hands every client the same binder. Through
 * IMServiceBinder.getService, a client in the same process reaches this service object and from it
 * the shared IMContactManager.
 */
package com.brivazo.tt.imservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.brivazo.tt.imservice.manager.IMContactManager;

/**
 * The bound service the screens reach the IM managers through.
 */
public class IMService extends Service {

	/** What a bound client gets: a way back to the service. */
	public class IMServiceBinder extends Binder {
		public IMService getService() {
			return IMService.this;
		}
	}

	/**
	 * One binder per service instance, returned on every bind, so all clients reach the same
	 * service.
	 */
	private final IMServiceBinder binder = new IMServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public IMContactManager getContactManager() {
		return IMContactManager.instance();
	}
}
