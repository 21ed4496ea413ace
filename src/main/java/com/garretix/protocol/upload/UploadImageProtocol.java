/*
 * Handles the server's reply to an image upload on the "upload/image" path, which the constructor
 * registers through setProtocolUrl. onResposeData parses the JSON reply and passes its timestamp
 * to DateTool.setTimeDifference. It then reports to the inherited handler under the message code
 * in what: the "imageid" string goes in msg.obj on success, and an empty message is sent on a
 * non-zero code, a JSON error or a null response.
 */
package com.garretix.protocol.upload;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 上传图片
 */
public class UploadImageProtocol extends BaseProtocol {

	public static final String url = "upload/image";

	public UploadImageProtocol() {
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object responseObj) {

		if(responseObj != null)
		{
			try {
				// 解析协议数据
				JSONObject jobj = JSONObject.parseObject(responseObj.toString());
				int code = jobj.getIntValue("code");
				jobj.getString("errmsg");
				long timestamp = jobj.getLongValue("timestamp");

				// This runs before the code is checked, so the server time is recorded for failed
				// uploads too.
				DateTool.setTimeDifference(timestamp);

				switch(code) {
				case 0://上传成功
					JSONObject jdata = jobj.getJSONObject("data");
					if(jdata != null && !jdata.isEmpty())
					{
						String imageId = jdata.getString("imageid");
						Message msg = handler.obtainMessage(what);
						msg.obj = imageId;
						handler.sendMessage(msg);
					}
					else
					{
						handler.sendEmptyMessage(what);
					}
					break;
				default: //上传失败
					handler.sendEmptyMessage(what);
					break;
				}

			} catch (JSONException e) {
				handler.sendEmptyMessage(what);
				e.printStackTrace();
			}
		}
		else
		{
			handler.sendEmptyMessage(what);
		}
	}
}
