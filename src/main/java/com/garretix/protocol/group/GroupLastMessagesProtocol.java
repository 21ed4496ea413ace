/*
 * Handles the reply to group/last_messages: on code 0 it converts data.results into GroupMessage
 * objects and sends them to the inherited handler together with the server's count. Errors follow
 * the same pattern as the other group protocols: the server code with errmsg, 80002 on an
 * exception and 80001 when there is no data.
 */
package com.garretix.protocol.group;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.GroupMessage;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

public class GroupLastMessagesProtocol extends BaseProtocol{
	
	public static final String url = "group/last_messages";
	
	public GroupLastMessagesProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object dataObj) {
		if(dataObj != null){
			try {
				JSONObject jsonObject = JSONObject.parseObject(dataObj.toString());
				int code = jsonObject.getIntValue("code");
				String errmsg = jsonObject.getString("errmsg");
				long timestamp = jsonObject.getLongValue("timestamp");
				DateTool.setTimeDifference(timestamp);
				switch (code) {
				case 0:
					JSONObject data = jsonObject.getJSONObject("data");
					if(data != null && !data.isEmpty()){
						// count is the server's figure, not the list size. It travels in arg1 and
						// can exceed the list length because empty entries are skipped.
						int count=data.getIntValue("count");
						JSONArray arr=data.getJSONArray("results");
						// Stays null if results is empty; a missing results array makes arr.size()
						// throw, which is reported as 80002.
						List<GroupMessage> gropMsgList=null;
						for(int i=0;i<arr.size();i++) {
							if (gropMsgList == null) {
								gropMsgList = new ArrayList<GroupMessage>();
							}
							JSONObject gropMsgJs=arr.getJSONObject(i);
							if (gropMsgJs != null&& !gropMsgJs.isEmpty()){
								GroupMessage gm= GroupMessage.json2GropMessage(gropMsgJs);
								gropMsgList.add(gm);
							}
						}
						Message msg = handler.obtainMessage(what);
						msg.arg1 = count;
						msg.obj = gropMsgList;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(what);
					}
					break;
				default:
					processErrorMsg(code, errmsg);
					break;
			}
	
			}catch (Exception e) {
				processErrorMsg(80002,null);
				e.printStackTrace();
			}
		}else{
			processErrorMsg(80001,null);
		}	
	}
}
