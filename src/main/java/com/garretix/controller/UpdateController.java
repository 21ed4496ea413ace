/*
 * Offers an app update in a dialog and, on confirmation, queues the file with the system
 * DownloadManager, saving its path and id through SysConfigTool. With a nonzero type, declining
 * finishes the hosting Activity, and accepting also registers a content observer on the downloads
 * provider that is given the dialog's handler. Each successful enqueue registers a receiver for
 * completed downloads, and unRegister releases the receiver and the observer.
 */
package com.garretix.controller;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.garretix.R;
import com.garretix.common.DownLoadManagerListener;
import com.garretix.tools.DownloadChangeObserver;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.UpdateDialog;

public class UpdateController {

	private DownloadManager downloadManager;
	/**
	 * Set to -1 when enqueueing fails; the confirm handler checks for -1 to skip observing.
	 */
	private long lastDownloadId = 0L;
	private Context context;
	private DownLoadManagerListener lister;
	/**
	 * Registered with descendants enabled, so changes to individual download rows under this URI
	 * also reach the observer.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	private DownloadChangeObserver observer;

	public UpdateController(Context context) {
		this.context = context;
	}

	public void conformUpdate(final String url, final int ver, final int type, final String notify, final String changelog) {

		UpdateDialog.show(context, notify, changelog, type, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				download(url);
				if (type != 0) {
					if (lastDownloadId == -1L) {
						return;
					}
					observer = new DownloadChangeObserver(UpdateDialog.handler);
					observer.setDownloadMsg(downloadManager, lastDownloadId);
					context.getContentResolver().registerContentObserver(CONTENT_URI, true, observer);
					UpdateDialog.typeNoCanle();
				} else {
					UpdateDialog.dim();
				}
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateDialog.dim();
				// The cast requires the context to be an Activity; any other context throws
				// ClassCastException here.
				if (type != 0) {
					((Activity) context).finish();
				}
			}
		});
	}

	public void download(String url) {
		String fileName = SysConfigTool.getFileName(url);
		// A name of "app" becomes "app.apk", while "app.apk" is left unchanged.
		if (!fileName.endsWith(".apk")) {
			fileName += ".apk";
		}
		// Saves the same location that setDestinationInExternalPublicDir uses below: the public
		// Downloads directory plus the file name.
		String path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName;
		SysConfigTool.saveDownloadPath(path);
		try {
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setVisibleInDownloadsUi(true);
			request.setTitle(fileName);
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
			lastDownloadId = downloadManager.enqueue(request);
			// The receiver is registered only after a successful enqueue.
			register();
			SysConfigTool.saveDownloadId(lastDownloadId);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in the setup above lands here, marking failure with -1 and showing a
			// toast.
			lastDownloadId = -1L;
			Toast.makeText(context, context.getResources().getString(R.string.setting_uplaod_state), Toast.LENGTH_SHORT).show();
		}
	}

	public void register() {
		lister = new DownLoadManagerListener();
		IntentFilter filter =
				new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
		context.registerReceiver(lister, filter);
	}

	public void unRegister() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and the catch absorbs it.
		try {
			if (lister != null && context != null) {
				context.unregisterReceiver(lister);
			}
			if (observer != null) {
				context.getContentResolver().unregisterContentObserver(observer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
