package com.garretix;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * BendiService 的接口(手写的 AIDL): 播放音乐与悬浮窗, 长文插图的登记与上传状态, 客户端回调。
 * 同进程绑定时拿到的就是 Stub 本身; 跨进程时由 Proxy 转发, RichTextImage 与列表按 Serializable 传。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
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

		static final int TRANSACTION_registerClient = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_unregisterClient = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_prepare = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getCurrentPosition = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_hideWindow = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_showWindow = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getImages = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_clearImages = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_setImages = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_addImage = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_removeImage = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_isImagesReady = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_setPlayUrl = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_getPlayUrl = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_setRefreshCallback = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_clearRefreshCallback = IBinder.FIRST_CALL_TRANSACTION + 21;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** 同进程时是服务的 Stub 本身, 否则是代理; null 得 null */
		public static PlayerCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof PlayerCallback) {
				return (PlayerCallback) iin;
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
			case TRANSACTION_registerClient: {
				data.enforceInterface(DESCRIPTOR);
				registerClient(ClientCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterClient: {
				data.enforceInterface(DESCRIPTOR);
				unregisterClient(ClientCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_prepare: {
				data.enforceInterface(DESCRIPTOR);
				prepare(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_start: {
				data.enforceInterface(DESCRIPTOR);
				start();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_pause: {
				data.enforceInterface(DESCRIPTOR);
				pause();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stop: {
				data.enforceInterface(DESCRIPTOR);
				stop();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isPlaying: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = isPlaying();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getDuration: {
				data.enforceInterface(DESCRIPTOR);
				int result = getDuration();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getCurrentPosition: {
				data.enforceInterface(DESCRIPTOR);
				int result = getCurrentPosition();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_seekTo: {
				data.enforceInterface(DESCRIPTOR);
				seekTo(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_hideWindow: {
				data.enforceInterface(DESCRIPTOR);
				hideWindow();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_showWindow: {
				data.enforceInterface(DESCRIPTOR);
				showWindow();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getImages: {
				data.enforceInterface(DESCRIPTOR);
				List<RichTextImage> result = getImages();
				reply.writeNoException();
				reply.writeSerializable(result != null ? new ArrayList<RichTextImage>(result) : null);
				return true;
			}
			case TRANSACTION_clearImages: {
				data.enforceInterface(DESCRIPTOR);
				clearImages();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setImages: {
				data.enforceInterface(DESCRIPTOR);
				setImages((List) data.readSerializable());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addImage: {
				data.enforceInterface(DESCRIPTOR);
				addImage((RichTextImage) data.readSerializable());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeImage: {
				data.enforceInterface(DESCRIPTOR);
				removeImage(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isImagesReady: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = isImagesReady();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setPlayUrl: {
				data.enforceInterface(DESCRIPTOR);
				setPlayUrl(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getPlayUrl: {
				data.enforceInterface(DESCRIPTOR);
				String result = getPlayUrl();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_setRefreshCallback: {
				data.enforceInterface(DESCRIPTOR);
				setRefreshCallback(RefreshCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_clearRefreshCallback: {
				data.enforceInterface(DESCRIPTOR);
				clearRefreshCallback();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements PlayerCallback {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void registerClient(ClientCallback clientCallback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(clientCallback != null ? clientCallback.asBinder() : null);
					remote.transact(TRANSACTION_registerClient, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unregisterClient(ClientCallback clientCallback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(clientCallback != null ? clientCallback.asBinder() : null);
					remote.transact(TRANSACTION_unregisterClient, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void prepare(String path) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					remote.transact(TRANSACTION_prepare, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void start() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_start, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void pause() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_pause, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stop() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_stop, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isPlaying() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isPlaying, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getDuration() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getDuration, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getCurrentPosition() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getCurrentPosition, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void seekTo(int position) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(position);
					remote.transact(TRANSACTION_seekTo, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void hideWindow() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_hideWindow, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void showWindow() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_showWindow, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public List<RichTextImage> getImages() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getImages, data, reply, 0);
					reply.readException();
					return (List<RichTextImage>) reply.readSerializable();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void clearImages() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_clearImages, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setImages(List list) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeSerializable(list != null ? new ArrayList(list) : null);
					remote.transact(TRANSACTION_setImages, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void addImage(RichTextImage richTextImage) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeSerializable(richTextImage);
					remote.transact(TRANSACTION_addImage, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removeImage(String path) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					remote.transact(TRANSACTION_removeImage, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isImagesReady() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isImagesReady, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setPlayUrl(String url) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(url);
					remote.transact(TRANSACTION_setPlayUrl, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getPlayUrl() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getPlayUrl, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setRefreshCallback(RefreshCallback refreshCallback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(refreshCallback != null ? refreshCallback.asBinder() : null);
					remote.transact(TRANSACTION_setRefreshCallback, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void clearRefreshCallback() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_clearRefreshCallback, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}
	}
}
