/*
 * Declares the service operations the app calls on one local player. Clients register for events,
 * and one prepared path is played, paused, stopped or sought, with position and duration queries.
 * Other operations show or hide a floating window, keep a list of RichTextImage entries with a
 * readiness query, store a play URL and set or clear one refresh callback. Stub attaches itself
 * under its descriptor, and asInterface returns that same object through queryLocalInterface, so
 * no call is ever marshalled.
 */
package com.garretix;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * BendiService 的接口(手写的 AIDL): 播放音乐与悬浮窗, 长文插图的登记与上传状态, 客户端回调。
 * 服务与客户端同在本进程: 绑定时拿到的就是 Stub 本身。
 */
@SuppressWarnings("rawtypes")
public interface PlayerCallback extends IInterface {

	void registerClient(ClientCallback clientCallback) throws RemoteException;

	void unregisterClient(ClientCallback clientCallback) throws RemoteException;

	void prepare(String path) throws RemoteException;

	void start() throws RemoteException;

	void pause() throws RemoteException;

	void stop() throws RemoteException;

	boolean isPlaying() throws RemoteException;

	int getDuration() throws RemoteException;

	int getCurrentPosition() throws RemoteException;

	void seekTo(int position) throws RemoteException;

	void hideWindow() throws RemoteException;

	void showWindow() throws RemoteException;

	List<RichTextImage> getImages() throws RemoteException;

	void clearImages() throws RemoteException;

	/**
	 * Takes a raw List, which is why the interface suppresses rawtypes warnings.
	 */
	void setImages(List list) throws RemoteException;

	void addImage(RichTextImage richTextImage) throws RemoteException;

	void removeImage(String path) throws RemoteException;

	boolean isImagesReady() throws RemoteException;

	void setPlayUrl(String url) throws RemoteException;

	String getPlayUrl() throws RemoteException;

	void setRefreshCallback(RefreshCallback refreshCallback) throws RemoteException;

	void clearRefreshCallback() throws RemoteException;

	abstract class Stub extends Binder implements PlayerCallback {
		private static final String DESCRIPTOR = "com.garretix.PlayerCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** 同进程的服务 Stub 本身; null 得 null */
		public static PlayerCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A null result comes back for any Binder not attached in this process under this
			// descriptor.
			return (PlayerCallback) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
