/*
 * Fetches from "status/comments" and turns the whole successful data block into a StatusComments
 * object through StatusComments.json2StatusComments, handing it over in msg.obj. Codes other than
 * 0 go with errmsg to processErrorMsg. A null reply gives 80001 and invalid JSON gives 80002.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.StatusComments;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class StatusCommentsProtocol extends BaseProtocol{
	
	public static final String url = "status/comments";
	
	public StatusCommentsProtocol(){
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
					// Only the presence of keys in data is checked here, and reading its fields is
					// left to json2StatusComments. An empty object such as {} skips parsing and
					// sends an empty message.
					if(data!=null&&!data.isEmpty()){
						StatusComments comments = StatusComments.json2StatusComments(data);
						Message msg = handler.obtainMessage(what);
						msg.obj = comments;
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
