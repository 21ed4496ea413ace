/*
 * Shares the user/phone_change endpoint and the same reply handling with
 * UserPhoneChangeStep2GetProtocol. Code 0 posts a bare message, other codes reach processErrorMsg
 * with errmsg, and a parse failure or null reply reports 80002 or 80001.
 */
package com.garretix.protocol.user;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 更改手机
 */
public class UserPhoneChangeStep2PostProtocol extends BaseProtocol {
	public final static String url = "user/phone_change";

	public UserPhoneChangeStep2PostProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object ob) {
		if (ob != null) {
			try {
				JSONObject resultJs = JSONObject.parseObject(ob.toString());
				int code = resultJs.getIntValue("code");
				String errmsg = resultJs.getString("errmsg");
				long timestamp = resultJs.getLongValue("timestamp");

				// Called before the code check, so every parsed reply updates the time difference.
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
