package com.garretix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * BendiMessageService's binder interface (hand-written AIDL): send a socket message, register
 * the client's IBendiMessageListener, name the user being chatted with. In-process
 * asInterface returns the service's Stub itself; across processes a Proxy marshals calls.
 */
public interface IBendiMessageService extends IInterface {

	void sendMessage(IMessageBase mb) throws RemoteException;

	void setBendiMessageListener(IBendiMessageListener listener) throws RemoteException;

	void removeBendiMessageListener(IBendiMessageListener listener) throws RemoteException;

	void setChattingUser(String userId) throws RemoteException;

	abstract class Stub extends Binder implements IBendiMessageService {
		private static final String DESCRIPTOR = "com.garretix.service.IBendiMessageService";

		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_setBendiMessageListener = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_removeBendiMessageListener = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_setChattingUser = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local service when the binder lives in this process, else a proxy; null for null.
		 */
		public static IBendiMessageService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IBendiMessageService) {
				return (IBendiMessageService) iin;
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
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				IMessageBase mb = data.readInt() != 0 ? IMessageBase.CREATOR.createFromParcel(data) : null;
				sendMessage(mb);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setBendiMessageListener:
				data.enforceInterface(DESCRIPTOR);
				setBendiMessageListener(IBendiMessageListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_removeBendiMessageListener:
				data.enforceInterface(DESCRIPTOR);
				removeBendiMessageListener(IBendiMessageListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_setChattingUser:
				data.enforceInterface(DESCRIPTOR);
				setChattingUser(data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBendiMessageService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void sendMessage(IMessageBase mb) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (mb != null) {
						data.writeInt(1);
						mb.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_sendMessage, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setBendiMessageListener(IBendiMessageListener listener) throws RemoteException {
				callWithListener(TRANSACTION_setBendiMessageListener, listener);
			}

			@Override
			public void removeBendiMessageListener(IBendiMessageListener listener) throws RemoteException {
				callWithListener(TRANSACTION_removeBendiMessageListener, listener);
			}

			private void callWithListener(int code, IBendiMessageListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setChattingUser(String userId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(userId);
					remote.transact(TRANSACTION_setChattingUser, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
