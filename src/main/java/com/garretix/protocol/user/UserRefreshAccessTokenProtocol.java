/*
 * Refreshes the stored access token from the user/refresh_accesstoken reply. On success,
 * data.access_token is saved through SysConfigTool and a message carrying no payload is posted
 * through the inherited handler. Nonzero codes go to processErrorMsg with errmsg, and a null reply
 * reports 80001.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;
import com.garretix.tools.SysConfigTool;

/**
 * 刷新访问令牌
 */
public class UserRefreshAccessTokenProtocol extends BaseProtocol {
	public final static String url = "user/refresh_accesstoken";

	public UserRefreshAccessTokenProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object ob) {
		if (ob != null) {
			JSONObject resultJs = JSONObject.parseObject(ob.toString());
			int code = resultJs.getIntValue("code");
			String errmsg = resultJs.getString("errmsg");
			long timestamp = resultJs.getLongValue("timestamp");

			DateTool.setTimeDifference(timestamp);

			switch (code) {
			case 0:
				JSONObject data = resultJs.getJSONObject("data");

				// Absent or empty data skips the save but still posts a message, so the receiver
				// cannot tell this case apart from a successful refresh.
				if (data == null || data.isEmpty()) {
					handler.sendEmptyMessage(what);
					break;
				}

				String accesstoken = data.getString("access_token");
				long expired = data.getLongValue("expired");

				SysConfigTool.saveaAccessToken(accesstoken);

				Message msg = handler.obtainMessage(what);
				handler.sendMessage(msg);
				break;
			default:
				processErrorMsg(code, errmsg);
				break;
			}
		} else {
			processErrorMsg(80001, null);
		}
	}

}
