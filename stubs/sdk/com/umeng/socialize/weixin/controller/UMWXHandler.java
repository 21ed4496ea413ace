// Stand-in for Umeng social UMWXHandler (WeChat chat or moments).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private final String appId;
	private final String appSecret;
	private boolean compressToast = true;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void showCompressToast(boolean show) {
		compressToast = show;
	}

	/**
	 * Only stored; Umeng's handler uses it to share to WeChat moments.
	 */
	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
