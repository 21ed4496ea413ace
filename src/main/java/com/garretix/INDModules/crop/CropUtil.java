package com.garretix.INDModules.crop;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropUtil {
	private static final String TAG = "CropUtil";

	/**
	 * The file behind an image uri: a file uri gives its path; a content uri gives the media
	 * store's DATA column, or, when the provider has no path, a temporary copy of its stream.
	 * Returns null when neither works.
	 */
	public static File getFromMediaUri(ContentResolver resolver, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath() == null ? null : new File(uri.getPath());
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index != -1) {
					String path = cursor.getString(index);
					if (!TextUtils.isEmpty(path)) {
						return new File(path);
					}
				}
			}
		} catch (RuntimeException e) {
			// Some providers refuse the DATA column; the stream is still readable.
			Log.w(TAG, "no path for " + uri, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return copyToTempFile(resolver, uri);
	}

	private static File copyToTempFile(ContentResolver resolver, Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		File file = null;
		try {
			in = resolver.openInputStream(uri);
			if (in == null) {
				return null;
			}
			file = File.createTempFile("media_", ".jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return file;
		} catch (IOException | SecurityException e) {
			Log.w(TAG, "cannot read " + uri, e);
			if (file != null) {
				file.delete();
			}
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
