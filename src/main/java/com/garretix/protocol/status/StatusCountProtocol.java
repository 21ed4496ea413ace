/*
 * Reads the reply to "status/count" and delivers the integer data.result in msg.arg1 under what.
 * An empty data block gives an empty message. Other codes go to processErrorMsg with errmsg, and
 * null or malformed replies go there with 80001 or 80002.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class StatusCountProtocol extends BaseProtocol{
	public static final String url = "status/count";

	public StatusCountProtocol(){
		super();
		setProtocolUrl(url);
	}
	
	@Override
	public void onResposeData(Object object) {
		if(object!=null){
			try {
				JSONObject jsonObject = JSONObject.parseObject(object.toString());
				 int code = jsonObject.getIntValue("code");
				 String errmsg = jsonObject.getString("errmsg");
				 long timestamp = jsonObject.getLongValue("timestamp");
				 DateTool.setTimeDifference(timestamp);
				 switch (code) {
				case 0:
					JSONObject data = jsonObject.getJSONObject("data");
					if(data!=null&&!data.isEmpty()){
						// Receivers read msg.arg1, not msg.obj. A result of 7 arrives as arg1 7,
						// and a missing key arrives as 0.
						int result = data.getIntValue("result");
						Message msg = handler.obtainMessage(what);
						msg.arg1 = result;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(what);
					}
					break;
				default:
					processErrorMsg(code, errmsg);
					break;
				}
			} catch (JSONException e) {
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		}else{
			processErrorMsg(80001, null);
		}	
	}
	

}
