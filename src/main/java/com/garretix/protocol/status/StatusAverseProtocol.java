/*
 * Handles the reply to "status/averse", whose only payload is the integer data.result. That value
 * goes to the handler in msg.arg1, not in msg.obj. Non-zero codes go to processErrorMsg with
 * errmsg, and null or unparseable replies go there with 80001 or 80002.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class StatusAverseProtocol extends BaseProtocol{
	
	public static final String url = "status/averse";
	
	public StatusAverseProtocol(){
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
						// A missing result key reads as 0. An empty data block yields an empty
						// message whose arg1 is also 0, so a receiver sees arg1 0 in all three
						// cases.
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
