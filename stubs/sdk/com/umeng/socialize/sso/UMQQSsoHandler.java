// Stand-in for Umeng social UMQQSsoHandler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	private final String appId;
	private final String appKey;

	/**
	 * The keys are only stored; Umeng's handler authorizes through QQ with them.
	 */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}
}
