/*
 * Binds clients to a message service: the AIDL stub forwards sends, listener changes and the
 * current chat user to a single BendiMessageController. onCreate builds that controller, gives it
 * the ChatDBHelper singleton and routes BendiSocketHelper's message callback to it, so the stub's
 * calls depend on onCreate having run first. onDestroy tears the database and socket helpers back
 * down.
 */
package com.garretix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.garretix.db.ChatDBHelper;
import com.garretix.net.BendiSocketHelper;

public class BendiMessageService extends Service {
	private BendiMessageController controller;

	public IBendiMessageService.Stub service = new IBendiMessageService.Stub() {
		@Override
		public void sendMessage(final IMessageBase mb) throws RemoteException {
			doSendMessage(mb);
		}

		@Override
		public void setBendiMessageListener(IBendiMessageListener listener)
				throws RemoteException {
			controller.setChatListener(listener);
		}

		@Override
		public void removeBendiMessageListener(IBendiMessageListener listener)
				throws RemoteException {
			// The argument is not compared; whatever listener the controller holds is cleared.
			controller.setChatListener(null);
		}

		@Override
		public void setChattingUser(String userId) throws RemoteException {
			controller.setChattingUserId(userId);
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return service;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initController();

	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	private void initController() {
		if (controller == null) {
			controller = new BendiMessageController(this);
		}
		// Set only when missing, so a helper the controller already has is kept.
		if (controller.getDbHelper() == null) {
			controller.setDbHelper(ChatDBHelper.getInstance(this));
		}
		BendiSocketHelper.init();
		// Incoming socket messages are handed to the controller's callback; this pairs with
		// BendiSocketHelper.destory in onDestroy.
		BendiSocketHelper.setMessageCallback(controller.getCallback());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (controller != null) {
			if (controller.getDbHelper() != null) {
				ChatDBHelper.destory();
			}
			// The client listener is cleared before the socket helper is destroyed.
			controller.setChatListener(null);
		}
		BendiSocketHelper.destory();
	}

	private void doSendMessage(final IMessageBase mb) {
		controller.sendMsg(mb);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
