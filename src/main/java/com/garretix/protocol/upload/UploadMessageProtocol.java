/*
 * Handles the reply to a message upload on "upload/message" in the same way as the image upload.
 * The timestamp is passed to DateTool.setTimeDifference first. Code 0 with a non-empty data object
 * sends the "resourceid" string as msg.obj under what. A non-zero code, a JSON error or a null
 * response sends only an empty message, so the receiver tells the cases apart by whether obj is
 * set.
 */
package com.garretix.protocol.upload;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class UploadMessageProtocol extends BaseProtocol {

	public static final String url = "upload/message";
	
	public UploadMessageProtocol() {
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
				jobj.getString("errmsg");
				long timestamp = jobj.getLongValue("timestamp");

				DateTool.setTimeDifference(timestamp);

				switch(code) {
				case 0:
					JSONObject jdata = jobj.getJSONObject("data");
					if(jdata != null && !jdata.isEmpty())
					{
						// If data has no "resourceid", obj stays null and the message looks the
						// same as the failure messages.
						String resourceId = jdata.getString("resourceid");
						Message msg = handler.obtainMessage(what);
						msg.obj = resourceId;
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
