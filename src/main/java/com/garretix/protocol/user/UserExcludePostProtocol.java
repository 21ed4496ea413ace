/*
 * Handles the reply to adding an exclusion at "user/exclude". The flow is the same as for removal:
 * code 0 sends an empty message under what. Other codes go to processErrorMsg with the server
 * text, while a parse error or a null response uses the local codes 80002 and 80001.
 */
package com.garretix.protocol.user;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class UserExcludePostProtocol extends BaseProtocol {

	public static final String url = "user/exclude";

	public UserExcludePostProtocol() {
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object responseObj) {

		if (responseObj != null) {
			try {
				// 解析协议数据
				JSONObject jobj = JSONObject.parseObject(responseObj
						.toString());
				int code = jobj.getIntValue("code");
				String errMsg = jobj.getString("errmsg");
				long timestamp = jobj.getLongValue("timestamp");

				// The server timestamp is applied before branching on the code, so refused
				// requests update it too.
				DateTool.setTimeDifference(timestamp);

				switch (code) {
				case 0:
					// 操作成功
					handler.sendEmptyMessage(what);
					break;
				default: // 操作失败
					processErrorMsg(code, errMsg);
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
