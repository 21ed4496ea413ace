package com.garretix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from BendiMessageService to a bound client (hand-written AIDL): socket messages and
 * network state. In-process only: the Stub itself is passed.
 */
public interface IBendiMessageListener extends IInterface {

	void onMessage(IMessageBase msg) throws RemoteException;

	void onNetWorkAvailable(String msg) throws RemoteException;

	void onNetWorkGone(String msg) throws RemoteException;

	abstract class Stub extends Binder implements IBendiMessageListener {
		private static final String DESCRIPTOR = "com.garretix.service.IBendiMessageListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The listener itself (it lives in this process); null for null.
		 */
		public static IBendiMessageListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IBendiMessageListener) obj.queryLocalInterface(DESCRIPTOR);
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
	}
}
