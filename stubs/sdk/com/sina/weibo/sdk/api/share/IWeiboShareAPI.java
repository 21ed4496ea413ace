// Stand-in for Sina Weibo SDK IWeiboShareAPI, as the SDK answers with no Weibo client installed (or with one: see WeiboShareSDK).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

	boolean registerApp();

	/** False unless a Weibo client is installed. */
	boolean isWeiboAppSupportAPI();

	/** Records the request; true only when a client is there to take it. */
	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

	/** Hands a client's reply intent (errcode extras) to the response; false for any other intent. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
