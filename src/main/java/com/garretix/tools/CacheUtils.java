/*
 * Empties folders recursively while keeping the folders themselves, and applies this to the video
 * recording and frame folders.
 */
package com.garretix.tools;

import com.garretix.activity.newstatus.video.VideoPaths;

import java.io.File;

/**
 * 新版缓存清理中旧版没有的部分; 选图 Intent 见 FileTool.getPhotoPickIntent。
 */
public class CacheUtils {

	/**
	 * 删除目录下的全部文件(含子目录), 目录本身保留。
	 */
	public static void deleteFiles(String dirPath) {
		if (dirPath == null) {
			return;
		}
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A subfolder is emptied first because File.delete fails on a non-empty folder.
				deleteFiles(file.getPath());
			}
			file.delete();
		}
	}

	/**
	 * 删除录制的视频和截取的帧。
	 */
	public static void clearVideoCache() {
		deleteFiles(VideoPaths.videoDir);
		deleteFiles(VideoPaths.framesDir);
	}
}
