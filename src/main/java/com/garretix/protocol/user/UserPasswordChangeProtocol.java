/*
 * Handles the user/password_change reply. Code 0 sends a bare message with the inherited what
 * value, and any other code passes the server's errmsg to processErrorMsg. A parse failure reports
 * 80002 and a null reply reports 80001.
 */
package com.garretix.protocol.user;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 修改密码
 */
public class UserPasswordChangeProtocol extends BaseProtocol {
	public final static String url = "user/password_change";

	public UserPasswordChangeProtocol() {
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

				// Recorded before the code check, so error replies also update the time
				// difference.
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
