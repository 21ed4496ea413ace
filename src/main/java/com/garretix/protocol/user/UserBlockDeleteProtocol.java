/*
 * Handles the reply to deleting a block, sent to "user/block", the same path UserBlockPostProtocol
 * uses. On code 0 it sends the "relstat" integer in arg1 and leaves obj unset. Other codes go to
 * processErrorMsg with the server message. Parse errors and a null response go there with 80002
 * and 80001.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class UserBlockDeleteProtocol extends BaseProtocol {
	
	public static final String url = "user/block";

	public UserBlockDeleteProtocol() {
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

				DateTool.setTimeDifference(timestamp);

				switch(code) {
				case 0:
					JSONObject jdata = jobj.getJSONObject("data");
					if(jdata != null && !jdata.isEmpty())
					{
						// getIntValue gives 0 when relstat is absent, and the empty-data branch
						// also leaves arg1 at 0, so the receiver sees those cases alike.
						int relationStatus = jdata.getIntValue("relstat");
						
						Message msg = handler.obtainMessage(what);
						msg.arg1 = relationStatus;
						handler.sendMessage(msg);
					}
					else
					{
						handler.sendEmptyMessage(what);
					}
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
