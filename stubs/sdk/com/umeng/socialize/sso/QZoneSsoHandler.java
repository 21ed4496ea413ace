// Stand-in for Umeng social QZoneSsoHandler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	private final String appId;
	private final String appKey;

	/**
	 * The keys are only stored; Umeng's handler authorizes through QQ with them.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}
}
