/*
 * Prepares a photo for upload as a long-post picture. compressImage decodes the file downsampled
 * by calculateSampleSize, turns it upright with rotateBitmap, re-encodes it as JPEG at falling
 * quality until it is small enough, and writes it into the imageCachePath folder. imageCachePath
 * is computed once, when the class loads.
 */
package com.garretix.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.garretix.common.BendiApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 新版的图片处理: 采样率, 旋转, 长文插图的压缩与缓存目录。旧版没有对应的工具。
 */
public class AppConfig2 {
	/** 长文插图压缩后的缓存目录 */
	public static String imageCachePath = initCachePath();

	private static String initCachePath() {
		Context context = BendiApp.getInstance();
		// Runs at class load, possibly before the app instance exists; the JVM temp folder is then
		// used, and the path stays fixed after that.
		File dir = context == null ? new File(System.getProperty("java.io.tmpdir"), "bendi_image_cache")
				: new File(context.getCacheDir(), "image_cache");
		return dir.getPath();
	}

	/**
	 * 使长边不超过 maxSize 的 2 的幂采样率; 读不到尺寸时为 1。
	 */
	public static int calculateSampleSize(File file, int maxSize) {
		if (file == null || !file.exists() || maxSize <= 0) {
			return 1;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		// An unreadable file leaves outWidth and outHeight at -1, so longest is negative, the loop
		// never runs and the result is 1.
		int longest = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Doubles until the longest side fits: for 4000×3000 and 1280, 4000 > 1280 gives 2, 2000 >
		// 1280 gives 4, and 1000 fits, so the result is 4.
		while (longest / sampleSize > maxSize) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * 按 EXIF 角度旋转; 0 度或 null 原样返回。
	 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		// Any multiple of 360, such as 360 or -720, needs no work.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can hand back the same object, and recycling it then would destroy the
		// result.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 把图片缩到长边 1280 以内, 转正, 以 JPEG 压到约 400 KB 以下, 存入 imageCachePath。
	 * 失败返回 null。
	 */
	public static File compressImage(File source) {
		if (source == null || !source.exists()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = calculateSampleSize(source, 1280);
			Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
			if (bitmap == null) {
				return null;
			}
			bitmap = rotateBitmap(com.garretix.activity.newstatus.ImageFileUtils.getExifRotation(source), bitmap);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 90;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			// Integer division lets up to 410,623 bytes pass as 400 KB; quality steps 90, 80, …
			// and stops at 10 even if the output is still larger.
			while (baos.size() / 1024 > 400 && quality > 10) {
				baos.reset();
				quality -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			bitmap.recycle();
			File dir = new File(imageCachePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The time plus the hash of the source name keeps repeated compressions from
			// overwriting each other.
			File out = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + source.getName().hashCode() + ".jpg");
			FileOutputStream fos = new FileOutputStream(out);
			boolean written = false;
			try {
				fos.write(baos.toByteArray());
				written = true;
			} finally {
				try {
					fos.close();
				} finally {
					// A failed write leaves a partial file, which is removed; the exception still
					// reaches the outer catch, which returns null.
					if (!written) {
						out.delete();
					}
				}
			}
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
