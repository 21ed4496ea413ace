package com.garretix.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.garretix.common.L;
import com.garretix.entity.ImageSize;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片处理工具. Decoding follows the EXIF orientation, so camera pictures come out upright and
 * getImgSize reports the size they are shown at.
 */
public class BitmapTool {

	private static final String TAG = "BitmapTool";
	/** Width of the small picture loadBitmap(path, true) gives. */
	private static final int THUMB_WIDTH = 200;

	/**
	 * Decodes file at most width pixels wide (scaled down, never up). Null when the file is
	 * missing or not an image.
	 */
	public static Bitmap createImageThumbnail(File file, int width) {
		if (file == null || !file.exists() || width <= 0) {
			return null;
		}
		String path = file.getAbsolutePath();
		int degree = getDegree(path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// width of the picture as shown, after rotation
		int shownWidth = (degree == 90 || degree == 270) ? opts.outHeight : opts.outWidth;
		int sample = 1;
		while (shownWidth / (sample * 2) >= width) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			L.e(TAG, "createImageThumbnail: " + e);
			return null;
		}
		if (bmp == null) {
			return null;
		}
		bmp = rotate(bmp, degree);
		if (bmp.getWidth() > width) {
			int h = Math.max(1, Math.round(bmp.getHeight() * (float) width / bmp.getWidth()));
			Bitmap zoomed = zoomBitmap(bmp, width, h);
			if (zoomed != bmp) {
				bmp.recycle();
			}
			bmp = zoomed;
		}
		return bmp;
	}

	/** Size of the picture as shown (rotation applied), 0×0 when unreadable. */
	public static ImageSize getImgSize(File file) {
		if (file == null || !file.exists()) {
			return new ImageSize(0, 0);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int w = Math.max(opts.outWidth, 0);
		int h = Math.max(opts.outHeight, 0);
		int degree = getDegree(file.getAbsolutePath());
		if (degree == 90 || degree == 270) {
			return new ImageSize(h, w);
		}
		return new ImageSize(w, h);
	}

	/**
	 * Loads a picture from path: a small one when isThumbnail, else one at most screen wide.
	 */
	public static Bitmap loadBitmap(String path, boolean isThumbnail) {
		if (path == null) {
			return null;
		}
		int width = isThumbnail ? THUMB_WIDTH : DeviceTool.getWindowWidth();
		return createImageThumbnail(new File(path), width);
	}

	/** Fits a bitmap to the screen width; a narrower one is returned as it is. */
	public static Bitmap bitmap2Bitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int screen = DeviceTool.getWindowWidth();
		if (screen > 0 && bitmap.getWidth() > screen) {
			int h = Math.max(1, Math.round(bitmap.getHeight() * (float) screen / bitmap.getWidth()));
			Bitmap scaled = zoomBitmap(bitmap, screen, h);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			return scaled;
		}
		return bitmap;
	}

	/** JPEG bytes (quality 90) */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return baos.toByteArray();
	}

	/** 圆形图片: the centred square of bitmap, clipped to a circle */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int size = Math.min(w, h);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF dst = new RectF(0, 0, size, size);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(dst, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/** Scales bitmap to exactly w×h. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width == w && height == h) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale((float) w / width, (float) h / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/** EXIF rotation of a JPEG in degrees (0 when none or unreadable). */
	private static int getDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	private static Bitmap rotate(Bitmap bitmap, int degree) {
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
