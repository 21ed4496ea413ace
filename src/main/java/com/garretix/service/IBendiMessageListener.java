package com.garretix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from BendiMessageService to a bound client (hand-written AIDL): socket messages and
 * network state. In-process the Stub itself is passed; across processes a Proxy marshals calls.
 */
public interface IBendiMessageListener extends IInterface {

	void onMessage(IMessageBase msg) throws RemoteException;

	void onNetWorkAvailable(String msg) throws RemoteException;

	void onNetWorkGone(String msg) throws RemoteException;

	abstract class Stub extends Binder implements IBendiMessageListener {
		private static final String DESCRIPTOR = "com.garretix.service.IBendiMessageListener";

		static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onNetWorkAvailable = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onNetWorkGone = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local listener when the binder lives in this process, else a proxy; null for null.
		 */
		public static IBendiMessageListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IBendiMessageListener) {
				return (IBendiMessageListener) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * msg as the far side of a binder receives it: a copy made through a Parcel. In-process
		 * the service hands over the object it goes on changing (its save step sets a group
		 * message's uid to the sender).
		 */
		protected static IMessageBase copy(IMessageBase msg) {
			if (msg == null) {
				return null;
			}
			Parcel p = Parcel.obtain();
			try {
				msg.writeToParcel(p, 0);
				p.setDataPosition(0);
				return IMessageBase.CREATOR.createFromParcel(p);
			} finally {
				p.recycle();
			}
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onMessage: {
				data.enforceInterface(DESCRIPTOR);
				IMessageBase msg = data.readInt() != 0 ? IMessageBase.CREATOR.createFromParcel(data) : null;
				onMessage(msg);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onNetWorkAvailable:
				data.enforceInterface(DESCRIPTOR);
				onNetWorkAvailable(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_onNetWorkGone:
				data.enforceInterface(DESCRIPTOR);
				onNetWorkGone(data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBendiMessageListener {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onMessage(IMessageBase msg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (msg != null) {
						data.writeInt(1);
						msg.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_onMessage, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onNetWorkAvailable(String msg) throws RemoteException {
				callWithString(TRANSACTION_onNetWorkAvailable, msg);
			}

			@Override
			public void onNetWorkGone(String msg) throws RemoteException {
				callWithString(TRANSACTION_onNetWorkGone, msg);
			}

			private void callWithString(int code, String msg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(msg);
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
