/*
 * Reads the "status/findtags" reply and converts data.results into a List of String, posting it in
 * msg.obj. The timestamp goes to DateTool.setTimeDifference, and a non-zero code goes to
 * processErrorMsg with errmsg. A null reply gives 80001 and invalid JSON gives 80002.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

public class StatusFindTagsProtocol extends BaseProtocol{
	public static final String url = "status/findtags";

	public StatusFindTagsProtocol(){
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
						 // The list is built before the array is checked, so data without results
						 // still sends an empty list rather than an empty message. Results
						 // ["a","b"] give a list holding a then b, in array order.
						 List<String> tagList = new ArrayList<String>();
						 JSONArray jsArr = data.getJSONArray("results");
						 if(jsArr!=null){
							 for(int i=0;i<jsArr.size();i++){
								 // Each element is read with getString, so non-string entries are
								 // added as their text form.
								 String tag = jsArr.getString(i);
								 tagList.add(tag);
							 }
						 }
						 Message msg = handler.obtainMessage(what);
						 msg.obj = tagList;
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
