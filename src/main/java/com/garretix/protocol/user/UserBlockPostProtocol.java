/*
 * Handles the reply to posting a block at "user/block". Code 0 sends an empty message under what,
 * and no data field is read. Other codes reach processErrorMsg with the server text, a JSON error
 * with 80002, and a null response with 80001.
 */
package com.garretix.protocol.user;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class UserBlockPostProtocol extends BaseProtocol {

	public static final String url = "user/block";

	public UserBlockPostProtocol() {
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

				// The server time is recorded before the code is examined, so it is updated for
				// refused requests as well.
				DateTool.setTimeDifference(timestamp);

				switch(code) {
				case 0:
					handler.sendEmptyMessage(what);
					break;
				default: //操作失败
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
