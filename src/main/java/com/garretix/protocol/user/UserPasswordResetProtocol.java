/*
 * Handles the user/password_reset reply without reading any data. A zero code posts a bare message
 * through the inherited handler, and other codes go to processErrorMsg with errmsg. A JSON parse
 * failure reports 80002 and a null reply reports 80001.
 */
package com.garretix.protocol.user;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 重置密码
 */
public class UserPasswordResetProtocol extends BaseProtocol {
	public final static String url = "user/password_reset";

	public UserPasswordResetProtocol() {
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

				// Called ahead of the switch, so every parsed reply updates the time difference.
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
