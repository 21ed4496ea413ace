/*
 * Handles the user/praises reply by passing the whole data object to StatusList.json2StatusList
 * and posting the result in msg.obj through the inherited handler. Nonzero codes go to
 * processErrorMsg with errmsg, parse failures report 80002, and a null reply reports 80001.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.StatusList;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 用户喜欢的状态列表
 */
public class UserPraisesProtocol extends BaseProtocol {
	public final static String url = "user/praises";

	public UserPraisesProtocol() {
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
					JSONObject data = resultJs.getJSONObject("data");

					// An absent or empty data object skips conversion and sends a bare message, so
					// msg.obj is null for the receiver.
					if (data == null || data.isEmpty()) {
						handler.sendEmptyMessage(what);
						break;
					}

					StatusList mStatusList =StatusList.json2StatusList(data);

					Message msg = handler.obtainMessage(what);
					msg.obj = mStatusList;
					handler.sendMessage(msg);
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
