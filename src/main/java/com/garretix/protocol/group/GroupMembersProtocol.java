/*
 * Handles the reply to group/members: on code 0 it turns data.results into User objects, packs
 * them with data.count into a UserRelation and sends that to the inherited handler. Unlike the
 * last-messages protocol, count travels inside the object instead of in arg1.
 */
package com.garretix.protocol.group;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于群内查看当前群的成员列表
 */
public class GroupMembersProtocol extends BaseProtocol{
	
	public static final String url = "group/members";
	
	public GroupMembersProtocol() {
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
						// A missing count reads as 0, since getIntValue returns a primitive.
						int count = data.getIntValue("count");
						JSONArray results = data.getJSONArray("results");
						// A UserRelation is still sent when results is empty, carrying a null
						// list.
						List<User> userList = null;
						for (int i = 0; i < results.size(); i++) {
							if(userList == null){
								userList = new ArrayList<User>();
							}
							JSONObject result = results.getJSONObject(i);
							// Empty or null entries are dropped, so results may hold fewer users
							// than count reports.
							if(result != null && !result.isEmpty()){
								User user = User.json2User(result);
								userList.add(user);
							}
						}
						UserRelation userRelation = new UserRelation();
						userRelation.setCount(count);
						userRelation.setResults(userList);
						
						Message msg = handler.obtainMessage(what);
						msg.obj = userRelation;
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
