package com.garretix;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * BendiService 通知播放器客户端的回调(手写的 AIDL): 开始, 暂停, 停止, 播完。
 * 同进程时传 Stub 本身, 跨进程时由 Proxy 转发。
 */
public interface ClientCallback extends IInterface {

	void onStarted() throws RemoteException;

	void onPaused() throws RemoteException;

	void onStopped() throws RemoteException;

	void onCompleted() throws RemoteException;

	abstract class Stub extends Binder implements ClientCallback {
		private static final String DESCRIPTOR = "com.garretix.ClientCallback";

		static final int TRANSACTION_onStarted = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onPaused = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onStopped = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onCompleted = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** 同进程时是回调本身, 否则是代理; null 得 null */
		public static ClientCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ClientCallback) {
				return (ClientCallback) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onStarted:
				data.enforceInterface(DESCRIPTOR);
				onStarted();
				reply.writeNoException();
				return true;
			case TRANSACTION_onPaused:
				data.enforceInterface(DESCRIPTOR);
				onPaused();
				reply.writeNoException();
				return true;
			case TRANSACTION_onStopped:
				data.enforceInterface(DESCRIPTOR);
				onStopped();
				reply.writeNoException();
				return true;
			case TRANSACTION_onCompleted:
				data.enforceInterface(DESCRIPTOR);
				onCompleted();
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ClientCallback {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onStarted() throws RemoteException {
				call(TRANSACTION_onStarted);
			}

			@Override
			public void onPaused() throws RemoteException {
				call(TRANSACTION_onPaused);
			}

			@Override
			public void onStopped() throws RemoteException {
				call(TRANSACTION_onStopped);
			}

			@Override
			public void onCompleted() throws RemoteException {
				call(TRANSACTION_onCompleted);
			}

			private void call(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
