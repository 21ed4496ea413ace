/*
 * Builds a gallery picker Intent that asks for any image type and only openable content.
 */
package com.garretix.tools;

import android.content.Intent;

/**
 * 文件工具
 */
public class FileTool {

	/** 从相册选取图片 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}
}
