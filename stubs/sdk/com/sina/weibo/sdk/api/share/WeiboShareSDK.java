// Stand-in for Sina Weibo SDK WeiboShareSDK: creates the share API of a device with no Weibo client (system property bendi.weibo.installed=true: with one).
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
		/** The extras of the reply intent a Weibo client sends back. */
		private static final String ERRCODE = "_weibo_resp_errcode";
		private static final String ERRMSG = "_weibo_resp_errstr";
		private static final String TRAN = "_weibo_transaction";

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
			return Boolean.getBoolean("bendi.weibo.installed");
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			lastRequest = request;
			return isWeiboAppSupportAPI();
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
			if (intent == null || response == null || !intent.hasExtra(ERRCODE)) {
				return false;
			}
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra(ERRCODE, 0);
			resp.errMsg = intent.getStringExtra(ERRMSG);
			resp.transaction = intent.getStringExtra(TRAN);
			response.onResponse(resp);
			return true;
		}
	}
}
