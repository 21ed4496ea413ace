/*
 * Bound service that owns one ServiceController and exposes it to clients through a
 * ServiceCallback binder. onCreate builds the controller and its connection once, then attaches
 * the controller's session to ProcessUtils. onDestroy drops the listener and, unless keep-alive is
 * configured, releases ProcessUtils and disconnects. Each binder call delegates to the controller,
 * which holds at most one listener at a time.
 */
package com.garretix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.garretix.helper.ServiceHelper;
import com.garretix.process.ProcessUtils;
import com.garretix.controller.ServiceController;
import com.garretix.util.AppConfig;

public class BendiMessageService extends Service{

	private ServiceController service;
	
	@Override
	public IBinder onBind(Intent intent){
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initService();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	private void initService(){
		if(null == service){
			service = new ServiceController(this);
		}
		// The null check keeps an existing connection, so a new connection is made only when the
		// controller has none.
		if(null == service.getConnection()){
			service.setConnection(ServiceHelper.connect(this));
		}
		ProcessUtils.init();
		ProcessUtils.attach(service.getSession());
	}
	
	@Override
	public void onDestroy() {
		if(null != service){
			service.setListener((MessageListener) null);
		}
		
		// With keep-alive on, the process attachment and the connection outlive the service.
		if(!AppConfig.isKeepAlive()){
			ProcessUtils.release();
			if(null != service && null != service.getConnection()){
				ServiceHelper.disconnect();
			}
		}
		super.onDestroy();
	}

	public ServiceCallback.Stub binder = new ServiceCallback.Stub() {

		@Override
		public void sendMessage(IMessageBase msg) throws RemoteException {
			forwardMessage(msg);
		}

		@Override
		public void registerListener(MessageListener listener) throws RemoteException {
			service.setListener(listener);
		}

		@Override
		public void unregisterListener(MessageListener listener) throws RemoteException {
			// The argument is ignored: any unregister call clears whatever listener is set.
			service.setListener((MessageListener)null);
		}

		@Override
		public void setEspnString(String espnString) throws RemoteException {
			service.setEspnString(espnString);
		}
		
        @Override
        public void setReporterEnabled(boolean enableReporter) {
        	service.setReporterEnabled(enableReporter);
        }
	};
	
	/**
	 * 转发消息
	 * @param msg
	 */
	private void forwardMessage(IMessageBase msg) {
		service.sendMessage(msg);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand( intent, flags ,startId);
		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return Service.START_REDELIVER_INTENT;
	}

}
