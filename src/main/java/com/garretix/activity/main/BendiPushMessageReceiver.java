/*
 * Receives Xiaomi push callbacks. A tapped notification's JSON content has its "type" read and,
 * for type 98, its ad parsed. The type is mapped to a nested intent that travels as the
 * "notification" extra to the main screen, but only when a user is logged in; otherwise
 * StartActivity opens without it. Command results record the registration id, alias and topic when
 * their result code is 0. A successful registration also forwards the id to the app-wide handler.
 */
package com.garretix.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.garretix.R;
import com.garretix.common.BendiApp;
import com.garretix.entity.AdInfo;
import com.garretix.tools.SysConfigTool;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class BendiPushMessageReceiver extends PushMessageReceiver {
	private String mRegId;
	private String mTopic;
	private String mAlias;
	private String mMessage;

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		try {
			if(TextUtils.isEmpty(message.getContent())) {
				return;
			}
			AdInfo adInfo = null;
			// fastjson's getIntValue gives 0 for a missing "type", which getIntentN maps to no
			// intent.
			JSONObject data = JSONObject.parseObject(message.getContent().toString());
			int type = data.getIntValue("type");
			if(type == 98) {//广告消息
				JSONObject obj = data.getJSONObject("adinfo");
				if(obj != null && !obj.isEmpty()) {
					adInfo = AdInfo.json2AdInfo(obj);
				}
			}
			Intent intent = new Intent("com.garretix.main.main");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The extra may be null: getIntentN returns null for unmapped types and for type 98
			// without ad data.
			intent.putExtra("notification", getIntentN(context, type, adInfo));
			if(SysConfigTool.isLogin()) {
				context.startActivity(intent);
			} else {
				// Users who are not logged in get the start screen, and the notification's target
				// is dropped.
				Intent newIntent = new Intent(context, StartActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(newIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
	}
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// The first and second command arguments, or null when the list is missing or too short.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0L) {

			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0L) {

			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {

			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {

			}
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				Message msg = new Message();
				msg.obj = cmdArg1;
				msg.what = 276;
				// Code 276 carries the new registration id as msg.obj to the handler owned by
				// BendiApp.
				BendiApp.getInstance().getHandler().sendMessage(msg);
			}
		}
	}
	
	/**
	 * Types 21 and 31 to 34 open the message list as type 91 with the comment-and-mention title.
	 * Type 41 opens it as type 1 with the praise title. Type 98 with an ad builds an ad-screen
	 * intent whose type 1 is the value AdActivity treats as a cover loaded from the network. Any
	 * other type yields null.
	 */
	private static Intent getIntentN(Context context, int type, AdInfo adInfo) {
		Intent intent = null;
		switch (type) {
		case 21:
			intent = new Intent();
			intent.setAction("com.garretix.message.notify");
			intent.putExtra("type", 91);
			intent.putExtra("title", context.getResources().getString(R.string.notice_commentandat));
			break;
		case 31:
			intent = new Intent();
			intent.setAction("com.garretix.message.notify");
			intent.putExtra("type", 91);
			intent.putExtra("title", context.getResources().getString(R.string.notice_commentandat));
			break;
		case 32:
			intent = new Intent();
			intent.setAction("com.garretix.message.notify");
			intent.putExtra("type", 91);
			intent.putExtra("title", context.getResources().getString(R.string.notice_commentandat));
			break;
		case 33:
			intent = new Intent();
			intent.setAction("com.garretix.message.notify");
			intent.putExtra("type", 91);
			intent.putExtra("title", context.getResources().getString(R.string.notice_commentandat));
			break;
		case 34:
			intent = new Intent();
			intent.setAction("com.garretix.message.notify");
			intent.putExtra("type", 91);
			intent.putExtra("title", context.getResources().getString(R.string.notice_commentandat));
			break;
		case 41:
			intent = new Intent();
			intent.setAction("com.garretix.message.notify");
			intent.putExtra("type", 1);
			intent.putExtra("title", context.getResources().getString(R.string.praise));
			break;
		case 98://广告消息
			if(adInfo != null) {
				intent = new Intent();
				intent.setAction("com.garretix.main.ad");
				intent.putExtra("ad",adInfo);
				intent.putExtra("type",1);
			}
			break;
		default:
			break;
		}
		return intent;
	}

}
