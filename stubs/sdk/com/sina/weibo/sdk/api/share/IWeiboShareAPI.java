// Stand-in for Sina Weibo SDK IWeiboShareAPI, as the SDK answers with no Weibo client installed.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

	boolean registerApp();

	/** False: no Weibo client is installed. */
	boolean isWeiboAppSupportAPI();

	/** Records the request and returns false: there is no client to send it to. */
	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

	/** No client ever replies, so no intent carries a response: returns false. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
