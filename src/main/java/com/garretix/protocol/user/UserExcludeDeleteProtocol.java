/*
 * Handles the reply to removing an exclusion, sent to "user/exclude", the same path
 * UserExcludePostProtocol uses. Success, code 0, is reported as an empty message under what,
 * without reading data. Other codes go to processErrorMsg with the server's errmsg, bad JSON with
 * 80002, and a null response with 80001.
 */
package com.garretix.protocol.user;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class UserExcludeDeleteProtocol extends BaseProtocol {

	public static final String url = "user/exclude";

	public UserExcludeDeleteProtocol() {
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

				// The timestamp is recorded even when the code shows the removal failed.
				DateTool.setTimeDifference(timestamp);

				switch (code) {
				case 0:
					// 删除成功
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
