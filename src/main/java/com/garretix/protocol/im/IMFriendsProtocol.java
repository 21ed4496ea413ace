/*
 * Turns the reply to the "im/friends" request into a UserRelation holding a count and a list of
 * User objects, and posts it in msg.obj to the inherited handler under what. The constructor sets
 * the request path. onResposeData then parses the reply and passes the server timestamp to
 * DateTool.setTimeDifference. Non-zero codes and JSON failures go to processErrorMsg.
 */
package com.garretix.protocol.im;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

public class IMFriendsProtocol extends BaseProtocol{
	public static final String url = "im/friends";
	public IMFriendsProtocol(){
		super();
		setProtocolUrl(url);
	}
	/**
	 * A null or key-less data block is sent as an empty message, so receivers must allow msg.obj
	 * to be null.
	 */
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
						// count is copied as given, not recounted. With count 5 and results
						// [{..},{},{..}], the UserRelation holds count 5 and two users, because
						// empty entries are skipped below.
						int count = data.getIntValue("count");
						JSONArray userArrs = data.getJSONArray("results");
						List<User> userList = new ArrayList<User>();
						// The null check sits in the loop condition, so a missing results array
						// yields an empty list instead of an exception.
						for(int i=0;userArrs!=null&&i<userArrs.size();i++){
							JSONObject userJs = userArrs.getJSONObject(i);
							if(userJs!=null&&!userJs.isEmpty()){
								User user = User.json2User(userJs);
								userList.add(user);
							}
						}
						UserRelation imList = new UserRelation();
						imList.setCount(count);
						imList.setResults(userList);
						Message msg = handler.obtainMessage(what);
						msg.obj = imList;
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
