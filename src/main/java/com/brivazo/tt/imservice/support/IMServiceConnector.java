/*
 * Wraps bindService for a screen. connect starts the binding, the inner ServiceConnection stores
 * the IMService taken from the binder and then calls onIMServiceConnected, and disconnect unbinds
 * and clears the reference. getIMService returns null before a connection, after disconnect, or
 * once the service's process is gone.
 */
package com.brivazo.tt.imservice.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivazo.tt.imservice.service.IMService;

/**
 * Binds a screen to IMService and tells it when the service is there or gone.
 */
public abstract class IMServiceConnector {
	private IMService imService;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A binder from elsewhere (or none) leaves imService null; the screens allow for that.
			imService = service instanceof IMService.IMServiceBinder
					? ((IMService.IMServiceBinder) service).getService() : null;
			// Runs after imService is assigned, so a subclass can call getIMService inside it.
			onIMServiceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			imService = null;
			IMServiceConnector.this.onServiceDisconnected();
		}
	};

	public abstract void onIMServiceConnected();

	public abstract void onServiceDisconnected();

	public IMService getIMService() {
		return imService;
	}

	public boolean connect(Context ctx) {
		return ctx.bindService(new Intent(ctx, IMService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public void disconnect(Context ctx) {
		// unbindService throws IllegalArgumentException for a connection that was never bound, so
		// disconnect must follow a successful connect.
		ctx.unbindService(connection);
		// Cleared here because Android does not call onServiceDisconnected on a normal unbind.
		imService = null;
	}
}
