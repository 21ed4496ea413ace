/*
 * Follows the same parsing flow as the hot-square request, but against "square/localhots". A zero
 * code with non-empty data becomes a StatusList in msg.obj, and an empty data block becomes an
 * empty message. Other codes go to processErrorMsg with the server's errmsg.
 */
package com.garretix.protocol.square;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.StatusList;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class SquareLocalHotsProtocol extends BaseProtocol{
	public static final String url = "square/localhots";

	public SquareLocalHotsProtocol(){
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
				 // Runs before the code is inspected, so it also happens for failed replies. An
				 // absent timestamp passes 0, because getLongValue defaults to 0.
				 DateTool.setTimeDifference(timestamp);
				 switch (code) {
				 case 0:
					 JSONObject data = jsonObject.getJSONObject("data");
					 if(data!=null&&!data.isEmpty()){
						 // All field parsing of the list is left to StatusList.json2StatusList;
						 // this method only checks that data exists and has keys.
						 StatusList statusList  = StatusList.json2StatusList(data);
						 Message msg = handler.obtainMessage(what);
						 msg.obj = statusList;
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
				// Only a JSONException reaches this branch, and it passes 80002 with a null
				// message.
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		}else{
			processErrorMsg(80001, null);
		}
	}

}
