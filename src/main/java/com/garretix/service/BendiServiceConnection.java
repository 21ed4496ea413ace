/*
 * Connects a client to the message service. On connect it wraps the binder as IBendiMessageService
 * and registers a BendiMessageListener built from the held Handler and Context. On disconnect it
 * unregisters the listener and drops both references.
 */
package com.garretix.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.lang.ref.WeakReference;

public class BendiServiceConnection implements ServiceConnection {
	private Context context;
	private Handler handler;
	private IBendiMessageService remoteService;
	private IBendiMessageListener listener;

	public BendiServiceConnection(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		remoteService = IBendiMessageService.Stub.asInterface(service);
		listener = new BendiMessageListener(handler, context);
		WeakReference<IBendiMessageListener> wr = new WeakReference<IBendiMessageListener>(
				listener);
		// Registers the listener that was just created; the listener field keeps the strong
		// reference to it.
		setListener(wr.get());

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Runs before remoteService is cleared, because setListener calls through that field.
		setListener(null);
		listener = null;
		remoteService = null;
	}

	public void setListener(IBendiMessageListener listener) {
		// RemoteException is swallowed, so a failed registration is not reported to the caller.
		try {
			remoteService.setBendiMessageListener(listener);
		} catch (RemoteException ignore) {
		}
	}

	public void removeListener(String userId) {
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public IBendiMessageService getRemoteService() {
		return remoteService;
	}

}
