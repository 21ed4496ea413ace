/*
 * Handles the reply to a user/profile request; the endpoint is shared with UserProfileGetProtocol,
 * but no data is read here. Code 0 sends a bare message, other codes go to processErrorMsg with
 * errmsg, a parse failure reports 80002, and a null reply reports 80001.
 */
package com.garretix.protocol.user;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 发布用户信息
 */
public class UserProfilePostProtocol extends BaseProtocol {
	public final static String url = "user/profile";

	public UserProfilePostProtocol() {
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
