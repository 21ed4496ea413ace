/*
 * Handles the reply to user feedback sent to "user/feedback". Code 0 sends an empty message under
 * what, and no data is read. Other codes go to processErrorMsg with the server's errmsg. A JSON
 * error uses 80002 and a null response uses 80001.
 */
package com.garretix.protocol.user;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 用户反馈
 *
 */
public class UserFeedbackProtocol extends BaseProtocol {

	public static final String url = "user/feedback";

	public UserFeedbackProtocol() {
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object responseObj) {

		if(responseObj != null)
		{
			try {
				// 解析协议数据
				JSONObject  jobj = JSONObject.parseObject(responseObj.toString());
				int code = jobj.getIntValue("code");
				String errMsg = jobj.getString("errmsg");
				long timestamp = jobj.getLongValue("timestamp");

				// The timestamp is recorded before the code is examined, so it is applied on
				// failure as well.
				DateTool.setTimeDifference(timestamp);

				switch(code) {
				case 0:
					handler.sendEmptyMessage(what);
					break;
				default: //出错
					processErrorMsg(code, errMsg);
					break;
				}

			} catch (JSONException e) {
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		}
		else
		{
			processErrorMsg(80001, null);
		}
	}
}
