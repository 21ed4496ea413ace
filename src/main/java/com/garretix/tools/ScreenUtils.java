/*
 * Reads the status bar height from the system's own dimen resource, giving 0 when that resource is
 * not found.
 */
package com.garretix.tools;

import android.content.res.Resources;

/**
 * 新版 ScreenUtils 中旧版没有的部分; 屏幕宽高见 DeviceTool.getWindowWidth/getWindowHeigh。
 */
public class ScreenUtils {

	/**
	 * 状态栏高度(px), 取不到时为 0。
	 */
	public static int getStatusBarHeight() {
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
