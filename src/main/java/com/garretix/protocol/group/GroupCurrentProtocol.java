/*
 * Handles the reply to group/current: on code 0 it builds one GroupCurrent from up to three
 * optional parts of data (the nearby group, the current aoi and the first joined group) and sends
 * it to the inherited handler. A missing or empty part leaves its setter uncalled, so the receiver
 * has to expect any of the three to be absent.
 */
package com.garretix.protocol.group;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.AOI;
import com.garretix.entity.Group;
import com.garretix.entity.GroupCurrent;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 用户实时获取当前的位置
 */
public class GroupCurrentProtocol extends BaseProtocol{
	
	public static final String url = "group/current";
	
	public GroupCurrentProtocol() {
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
						// Created only when data is non-empty; an empty or missing data object
						// sends an empty message instead.
						GroupCurrent groupCurrent = new GroupCurrent();
						JSONObject groupJs = data.getJSONObject("group"); //获取附近(当前)区
						if(groupJs != null && !groupJs.isEmpty()){
							Group group = Group.json2Group(groupJs);
							groupCurrent.setGroup(group);
						}
						
						JSONObject aoiJs = data.getJSONObject("aoi");  //获取当前区域
						if(aoiJs != null && !aoiJs.isEmpty()){
							AOI aoi = AOI.json2AOI(aoiJs);
							groupCurrent.setAoi(aoi);
						}
						
						JSONArray groupMJArr = data.getJSONArray("joins"); //获取当前区所加入的组
						// Only index 0 is read, so any further joined groups in the array are
						// ignored.
						if(groupMJArr != null && groupMJArr.size() > 0){
							// The cast throws ClassCastException if the first element is not a
							// JSON object, and the catch turns that into code 80002.
							JSONObject groupMJs = (JSONObject) groupMJArr.get(0);  //只取第一个当前用户加入组
							
							if(groupMJs != null && !groupMJs.isEmpty()){
								Group myGroup = Group.json2Group(groupMJs);
								groupCurrent.setMyGroup(myGroup);
							}
						}
						
						Message msg = handler.obtainMessage(what);
						msg.obj = groupCurrent;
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
