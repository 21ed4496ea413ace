/*
 * Reacts to DownloadManager completion broadcasts and opens the package installer only for the
 * download whose id SysConfigTool saved. It checks that the download succeeded, then asks
 * DownloadManager for the file's Uri, falling back to the saved file path when that lookup throws
 * or returns null; a missing fallback file ends the handling silently.
 */
package com.garretix.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.garretix.tools.SysConfigTool;

import java.io.File;

/**
 * 下载完成监听: when the download UpdateController started (saved id) has finished, opens the
 * installer for the saved APK.
 */
public class DownLoadManagerListener extends BroadcastReceiver {

	private static final String TAG = "DownLoadManagerListener";
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			return;
		}
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
		long savedId = SysConfigTool.getDownloadId();
		// -1 is the default when the extra is missing; completions of any other download are
		// ignored.
		if (id == -1L || id != savedId) {
			return;
		}
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (dm == null || !isSuccessful(dm, id)) {
			return;
		}
		Uri apk = null;
		try {
			apk = dm.getUriForDownloadedFile(id);
		} catch (Exception e) {
			L.e(TAG, "getUriForDownloadedFile: " + e);
		}
		if (apk == null) {
			String path = SysConfigTool.getDownloadPath();
			if (TextUtils.isEmpty(path) || !new File(path).exists()) {
				return;
			}
			apk = Uri.fromFile(new File(path));
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(apk, APK_TYPE);
		// NEW_TASK is needed because a receiver's context is not an Activity; the read grant lets
		// the installer open a content Uri handed out by DownloadManager.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(install);
		} catch (Exception e) {
			L.e(TAG, "install: " + e);
		}
	}

	private static boolean isSuccessful(DownloadManager dm, long id) {
		Cursor c = null;
		try {
			c = dm.query(new DownloadManager.Query().setFilterById(id));
			if (c != null && c.moveToFirst()) {
				int index = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				// A missing status column yields false, as does any status other than successful,
				// such as failed or still running.
				return index >= 0 && c.getInt(index) == DownloadManager.STATUS_SUCCESSFUL;
			}
		} catch (Exception e) {
			L.e(TAG, "query: " + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}
}
