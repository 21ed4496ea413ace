/*
 * Requests a page of stranger messages and, on code 0, sends a List<StrangeMessage> built with
 * StrangeMessage.json2StgMsg. Nonzero codes, unparsable JSON and missing bodies go through
 * processErrorMsg as in the other protocols.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.StrangeMessage;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 陌生人消息列表: obj 为 List<StrangeMessage>, 没有结果时为空表。
 */
public class UserStrangeMessagesProtocol extends BaseProtocol {
	public static final String url = "user/strange_messages";

	public UserStrangeMessagesProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object object) {
		if (object != null) {
			try {
				JSONObject jsonObject = JSONObject.parseObject(object.toString());
				int code = jsonObject.getIntValue("code");
				String errmsg = jsonObject.getString("errmsg");
				long timestamp = jsonObject.getLongValue("timestamp");
				DateTool.setTimeDifference(timestamp);
				switch (code) {
				case 0:
					// The list is created before data is read, so a reply with no data or no
					// results still yields an empty list, never null.
					List<StrangeMessage> list = new ArrayList<StrangeMessage>();
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray results = data == null ? null : data.getJSONArray("results");
					if (results != null) {
						for (int i = 0; i < results.size(); i++) {
							JSONObject result = results.getJSONObject(i);
							// 空的条目跳过
							if (result != null && !result.isEmpty()) {
								list.add(StrangeMessage.json2StgMsg(result));
							}
						}
					}
					// Sent even when the list is empty, so receivers always get a list on success.
					Message msg = handler.obtainMessage(what);
					msg.obj = list;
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
