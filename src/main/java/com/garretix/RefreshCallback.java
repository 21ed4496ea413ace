/*
 * Declares a single onRefresh event and a Binder Stub that registers itself under its descriptor;
 * asInterface returns that Stub from queryLocalInterface, or null for a null binder.
 */
package com.garretix;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * BendiService 在长文插图都上传完后调用的回调(手写的 AIDL, 只在本进程内用)。
 */
public interface RefreshCallback extends IInterface {

	void onRefresh() throws RemoteException;

	abstract class Stub extends Binder implements RefreshCallback {
		private static final String DESCRIPTOR = "com.garretix.RefreshCallback";

		public Stub() {
			// Without attachInterface, queryLocalInterface would find nothing and asInterface
			// would return null.
			attachInterface(this, DESCRIPTOR);
		}

		/** 同进程的回调本身; null 得 null */
		public static RefreshCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (RefreshCallback) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
