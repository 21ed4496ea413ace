// Stand-in for Sina Weibo SDK WeiboShareSDK: creates the share API of a device with no Weibo client.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	/** The last request given to sendRequest by any API, for tests to read. */
	public static volatile SendMultiMessageToWeiboRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI(appKey);
	}

	private static class ShareAPI implements IWeiboShareAPI {
		private final String appKey;
		private boolean registered;

		ShareAPI(String appKey) {
			this.appKey = appKey;
		}

		@Override
		public boolean registerApp() {
			registered = true;
			return true;
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return false;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			lastRequest = request;
			return false;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
			return false;
		}
	}
}
