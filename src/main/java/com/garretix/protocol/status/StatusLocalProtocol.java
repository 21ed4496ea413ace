/*
 * Requests "status/local" and turns a non-empty data block into a StatusList via
 * StatusList.json2StatusList, sending it in msg.obj under what. The parsing matches the square hot
 * lists and differs only in path. Empty data gives an empty message. Other codes go to
 * processErrorMsg with errmsg, and null or bad replies with 80001 or 80002.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.StatusList;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class StatusLocalProtocol extends BaseProtocol{
	public static final String url = "status/local";

	public StatusLocalProtocol(){
		super();
		setProtocolUrl(url);
	}
	@Override
	public void onResposeData(Object object) {
		if(object!=null){
			try {
				JSONObject jsonObject = JSONObject.parseObject(object.toString());
				 // With no "code" key, getIntValue gives 0, which takes the success branch below.
				 int code = jsonObject.getIntValue("code");
				 String errmsg = jsonObject.getString("errmsg");
				 long timestamp = jsonObject.getLongValue("timestamp");
				 DateTool.setTimeDifference(timestamp);
				 switch (code) {
				 case 0:
					 JSONObject data = jsonObject.getJSONObject("data");
					 if(data!=null&&!data.isEmpty()){
						 // Everything inside data is interpreted by json2StatusList; this method
						 // only checks that data exists and has keys.
						 StatusList list = StatusList.json2StatusList(data);
						 Message msg = handler.obtainMessage(what);
						 msg.obj = list;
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
