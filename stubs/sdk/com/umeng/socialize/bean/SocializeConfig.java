// Stand-in for Umeng social SocializeConfig: the settings a UMSocialService hands out through getConfig().
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private boolean shareLocation = true;
	private boolean toast = true;

	public void setDefaultShareLocation(boolean shareLocation) {
		this.shareLocation = shareLocation;
	}

	public boolean isDefaultShareLocation() {
		return shareLocation;
	}

	public void closeToast() {
		toast = false;
	}

	public boolean isToastOpen() {
		return toast;
	}

	/**
	 * No handler ever starts an authorization here (no client app is installed), so no request
	 * code belongs to one.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
