package com.garretix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * BendiMessageService's binder interface (hand-written AIDL): send a socket message, register
 * the client's IBendiMessageListener, name the user being chatted with. In-process only:
 * asInterface returns the service's Stub itself.
 */
public interface IBendiMessageService extends IInterface {

	void sendMessage(IMessageBase mb) throws RemoteException;

	void setBendiMessageListener(IBendiMessageListener listener) throws RemoteException;

	void removeBendiMessageListener(IBendiMessageListener listener) throws RemoteException;

	void setChattingUser(String userId) throws RemoteException;

	abstract class Stub extends Binder implements IBendiMessageService {
		private static final String DESCRIPTOR = "com.garretix.service.IBendiMessageService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service's own Stub (it lives in this process); null for null.
		 */
		public static IBendiMessageService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IBendiMessageService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
