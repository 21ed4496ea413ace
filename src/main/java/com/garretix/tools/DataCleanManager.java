/*
 * Recursively deletes everything under the internal cache folder, and under the external one when
 * storage is mounted.
 */
package com.garretix.tools;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/** Empties the app's internal and external cache folders. */
	public static void clearAllCache(Context context) {
		if (context == null) {
			return;
		}
		deleteContents(context.getCacheDir());
		if (DeviceTool.isHasSDCard()) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Subfolders are emptied first because a non-empty folder cannot be deleted.
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}
}
