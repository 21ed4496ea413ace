/*
 * Gets picture files for camera, crop and gallery work: createImageFile names new JPEG targets,
 * and getPath turns a picked uri into a readable path. getPath tries the file scheme, then
 * document uris by authority, then a data-column query, and only then copies the content into a
 * new createImageFile file. The save methods insert files or bitmaps into the system media store,
 * and getPicGps reads EXIF coordinates from a path.
 */
package com.garretix.tools;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garretix.common.BendiApp;
import com.garretix.common.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照、相册工具
 */
public class PhotoTool {

	private static final String TAG = "PhotoTool";
	private static final String CROP_ACTION = "com.android.camera.action.CROP";
	/** side of the cropped avatar (px) */
	private static final int HEAD_SIZE = 640;
	/**
	 * Added to each name so two files made in the same millisecond still differ; it is read and
	 * bumped only inside the synchronized createImageFile.
	 */
	private static int fileSeq = 0;

	/**
	 * A new, not yet written JPEG file in the app's picture folder (external when mounted,
	 * else internal). Its folder exists.
	 */
	public static synchronized File createImageFile() {
		Context context = BendiApp.getInstance();
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			// Falls back to internal storage when external storage is unavailable, so a folder is
			// chosen either way.
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		// The name joins the time to the millisecond with the running sequence number; the file
		// itself is not created here.
		File file = new File(dir, "IMG_" + stamp + "_" + (fileSeq++) + ".jpg");
		return file;
	}

	/**
	 * Square crop of source into output (JPEG), for avatars.
	 */
	public static Intent getHeadImageCropIntent(Uri source, Uri output) {
		Intent intent = new Intent(CROP_ACTION);
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		// These extras follow the crop activity's convention: a 1:1 aspect and a HEAD_SIZE square
		// output.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", HEAD_SIZE);
		intent.putExtra("outputY", HEAD_SIZE);
		intent.putExtra("scale", true);
		// With no bitmap returned in the result, the crop is written to output, which the
		// receiving app may read and write through the flags added below.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}

	/**
	 * File path of a picked picture. A uri with no file behind it (cloud documents, newer media
	 * providers) is copied into a new image file, whose path is returned. Null when unreadable.
	 */
	@SuppressLint("NewApi")
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String path = null;
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		} else if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			path = getDocumentPath(context, uri);
		} else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
			path = getDataColumn(context, uri, null, null);
		}
		// A path that is empty or unreadable, e.g. a column value the app cannot open, falls
		// through to the copy.
		if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
			return path;
		}
		return copyToImageFile(context, uri);
	}

	@SuppressLint("NewApi")
	private static String getDocumentPath(Context context, Uri uri) {
		String authority = uri.getAuthority();
		String docId = DocumentsContract.getDocumentId(uri);
		if ("com.android.externalstorage.documents".equals(authority)) {
			// A document id such as primary:DCIM/a.jpg splits into a volume and a relative path;
			// only the primary volume maps to a path under external storage.
			String[] split = docId.split(":");
			if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
		} else if ("com.android.providers.downloads.documents".equals(authority)) {
			try {
				// Download document ids are numeric row ids; a non-numeric id makes parseLong
				// throw and the method returns null.
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
				return getDataColumn(context, contentUri, null, null);
			} catch (NumberFormatException e) {
				return null;
			}
		} else if ("com.android.providers.media.documents".equals(authority)) {
			String[] split = docId.split(":");
			// Media ids look like image:42; the number after the colon is looked up as the row id
			// in the images table, and other media types give null.
			if (split.length > 1 && "image".equals(split[0])) {
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
			// An empty cursor or a missing data column leaves the result null; the finally block
			// closes the cursor on every path.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			L.e(TAG, "getDataColumn: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToImageFile(Context context, Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// A null stream returns null before any target file is named.
			if (in == null) {
				return null;
			}
			File file = createImageFile();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The path is returned before the finally block runs, which closes both streams.
			return file.getAbsolutePath();
		} catch (Exception e) {
			L.e(TAG, "copy " + uri + ": " + e);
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
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * GPS position from a picture's EXIF: {latitude, longitude}, or null when it has none.
	 */
	public static float[] getPicGps(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			float[] latLong = new float[2];
			// getLatLong fills the array only when the EXIF has both coordinates; otherwise the
			// method falls through to null.
			if (exif.getLatLong(latLong)) {
				return latLong;
			}
		} catch (Exception e) {
			L.e(TAG, "getPicGps: " + e);
		}
		return null;
	}

	/**
	 * Puts a photo file into the system gallery (a copy in the media store). Other uris are
	 * already in a content provider and are left alone.
	 */
	@SuppressWarnings("deprecation")
	public static void save(Uri uri, Context context) {
		// Only file uris are inserted; content uris and missing or empty files return without a
		// call.
		if (uri == null || context == null || !"file".equalsIgnoreCase(uri.getScheme())) {
			return;
		}
		File file = new File(uri.getPath());
		if (!file.exists() || file.length() == 0) {
			return;
		}
		try {
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
					file.getName(), null);
		} catch (Exception e) {
			L.e(TAG, "save: " + e);
		}
	}

	/** Saves a bitmap into the system gallery. */
	@SuppressWarnings("deprecation")
	public static void saveImageToGallery(Context context, Bitmap bitmap) {
		if (context == null || bitmap == null) {
			return;
		}
		try {
			String title = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null);
		} catch (Exception e) {
			L.e(TAG, "saveImageToGallery: " + e);
		}
	}
}
