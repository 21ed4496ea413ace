/*
 * Creates two cache subfolders once, when the class first loads, and keeps their paths with a
 * trailing separator.
 */
package com.garretix.activity.newstatus.video;

import android.content.Context;

import com.garretix.common.BendiApp;

import java.io.File;

/**
 * 录制视频与截取帧的目录; 都以分隔符结尾, 调用者直接拼文件名。
 */
public class VideoPaths {
	/** 录制的视频 */
	public static String videoDir = dir("video");
	/** 视频的帧: export-1.png … export-10.png */
	public static String framesDir = dir("video_frames");

	private static String dir(String name) {
		Context context = BendiApp.getInstance();
		// With no app instance yet, the folders go under the JVM temp directory instead.
		File base = context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getCacheDir();
		File dir = new File(base, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath() + File.separator;
	}
}
