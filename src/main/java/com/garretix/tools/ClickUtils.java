package com.garretix.tools;

/**
 * 新版 ClickUtils 中旧版没有的判断; 其余(防连点, 提示, 网络, 键盘)见 CommonTool。
 */
public class ClickUtils {

	/**
	 * 长文插图能否上传: 有网络且已登录(上传要带 access_token)。
	 */
	public static boolean canUpload() {
		return CommonTool.isNetworkAvailable() && SysConfigTool.isLogin();
	}
}
