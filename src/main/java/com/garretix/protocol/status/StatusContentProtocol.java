/*
 * Handles the "status/content" reply by putting the status id held by this protocol (getId()) and
 * data.content into a map, which is posted in msg.obj. Non-zero codes go to processErrorMsg with
 * errmsg. Null replies and bad JSON use 80001 and 80002.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.HashMap;
import java.util.Map;

public class StatusContentProtocol  extends BaseProtocol{
	
	public static final String url = "status/content";
	
	public StatusContentProtocol(){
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
						// The keys are "status_id" and "content", and getString returns null for a
						// missing content. So data {"x":1} gives status_id from getId() and
						// content null. The id comes from this protocol object, not from the
						// reply.
						Map<String, String> con = new HashMap<String, String>();
						con.put("status_id", getId());
						con.put("content", data.getString("content"));
						Message msg = handler.obtainMessage(what);
						msg.obj = con;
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
