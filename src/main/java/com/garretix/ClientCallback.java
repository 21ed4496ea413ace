/*
 * Defines the four playback events a client can receive (started, paused, stopped, completed). Its
 * Binder Stub attaches itself under its descriptor, so asInterface on that same Binder hands the
 * Stub back through queryLocalInterface.
 */
package com.garretix;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * BendiService 通知播放器客户端的回调(手写的 AIDL): 开始, 暂停, 停止, 播完。
 * 只在本进程内用: 传的就是 Stub 本身。
 */
public interface ClientCallback extends IInterface {

	void onStarted() throws RemoteException;

	void onPaused() throws RemoteException;

	void onStopped() throws RemoteException;

	void onCompleted() throws RemoteException;

	abstract class Stub extends Binder implements ClientCallback {
		private static final String DESCRIPTOR = "com.garretix.ClientCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** 同进程的回调本身; null 得 null */
		public static ClientCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A Binder from another process would answer null here, since no proxy class is
			// defined to wrap it.
			return (ClientCallback) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
