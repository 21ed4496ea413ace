// Stand-in for Umeng social UMSsoHandler: a platform handler; with no client app installed it never authorizes.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	private boolean added;

	/** Marks the platform as added; sharing goes through UMSocialService either way. */
	public void addToSocialSDK() {
		added = true;
	}

	public boolean isAdded() {
		return added;
	}

	/** No authorization was started, so there is no result to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
