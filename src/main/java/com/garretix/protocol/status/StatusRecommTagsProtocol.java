/*
 * Requests recommended and active tags from status/recommtags and delivers the data object
 * unconverted, so the receiver reads the recomm and active arrays itself. Nonzero codes,
 * unparsable JSON and missing bodies go through processErrorMsg.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 推荐与活跃标签: data 为 {recomm:[标签], active:[标签]}。
 * 成功时 obj 为 data(没有 data 时为空的 JSONObject), 不为 null。
 */
public class StatusRecommTagsProtocol extends BaseProtocol {
	public static final String url = "status/recommtags";

	public StatusRecommTagsProtocol() {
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
					JSONObject data = jsonObject.getJSONObject("data");
					Message msg = handler.obtainMessage(what);
					// Missing data becomes an empty JSONObject, so a successful reply never
					// carries a null obj and simply lacks both arrays.
					msg.obj = data == null ? new JSONObject() : data;
					handler.sendMessage(msg);
					break;
				default:
					processErrorMsg(code, errmsg);
					break;
				}
			} catch (JSONException e) {
				// A parse failure reports code 80002 with no message; arg1 still holds the
				// request's what.
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		} else {
			processErrorMsg(80001, null);
		}
	}
}
