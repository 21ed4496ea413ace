package com.garretix.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garretix.R;
import com.garretix.tools.CommonTool;

/**
 * 错误提示 for screens outside BaseActivity: the server's message when there is one, else the
 * text for the status code (as BaseActivity.processError).
 */
public class MessageTips {

	public static void showMessageTips(Context context, int what, String msg) {
		if (context == null) {
			return;
		}
		if (!TextUtils.isEmpty(msg)) {
			CommonTool.showToast(context, msg);
		} else if (context instanceof Activity) {
			ErrorMessage.doError((Activity) context, what);
		} else {
			CommonTool.showToast(context, context.getResources().getString(R.string.UNKNOWN_ERROR));
		}
	}
}
