/*
 * Reads an image file's EXIF orientation as degrees, and closes streams without throwing.
 */
package com.garretix.activity.newstatus;

import android.media.ExifInterface;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * 图片文件的 EXIF 角度与流的关闭。由 Uri 取文件用 CropUtil.getFromMediaUri。
 */
public class ImageFileUtils {

	/**
	 * EXIF 记录的旋转角度(0/90/180/270); 没有或读不到时为 0。
	 */
	public static int getExifRotation(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(file.getPath());
			// Only the three plain rotations map to an angle; flipped or transposed orientations
			// and a missing tag all give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
