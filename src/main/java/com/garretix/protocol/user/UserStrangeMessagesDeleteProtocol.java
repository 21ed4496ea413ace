/*
 * Reads the reply to clearing stranger messages. Code 0 sends the bare what, and other codes go
 * out with errmsg. A missing body sends 80001 and an unparsable one sends 80002.
 */
package com.garretix.protocol.user;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 清空陌生人消息; 成功时只发 what。
 */
public class UserStrangeMessagesDeleteProtocol extends BaseProtocol {
	/**
	 * Shares its path with UserStrangeMessagesProtocol; FollowApi tells the two apart by sending
	 * this one with method code 2 instead of 1.
	 */
	public static final String url = "user/strange_messages";

	public UserStrangeMessagesDeleteProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object object) {
		if (object != null) {
			try {
				JSONObject jsonObject = JSONObject.parseObject(object.toString());
				int code = jsonObject.getIntValue("code");
				String errmsg = jsonObject.getString("errmsg");
				long timestamp = jsonObject.getLongValue("timestamp");
				DateTool.setTimeDifference(timestamp);
				switch (code) {
				case 0:
					handler.sendEmptyMessage(what);
					break;
				default:
					processErrorMsg(code, errmsg);
					break;
				}
			} catch (JSONException e) {
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		} else {
			processErrorMsg(80001, null);
		}
	}
}
