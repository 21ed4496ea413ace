/*
 * Handles the reply to group/create: it parses the JSON, records the server timestamp, and on code
 * 0 sends the created Group parsed from data.group to the inherited handler, while nonzero codes
 * go to processErrorMsg with the server's errmsg.
 */
package com.garretix.protocol.group;

import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.Group;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 创建组
 */
public class GroupCreateProtocol extends BaseProtocol{
	
	public static final String url = "group/create";
	
	public GroupCreateProtocol() {
		super();
		setProtocolUrl(url);
	}

	/**
	 * 创建返回的是1条数据
	 */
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
					Group group = null;
					JSONObject data = jsonObject.getJSONObject("data");
					// An empty or missing data object sends an empty message, so obj is null both
					// in that case and when the group entry is missing.
					if(data != null && !data.isEmpty()){
						JSONObject groupJs = data.getJSONObject("group");
						if(groupJs != null && !groupJs.isEmpty()){
							group = Group.json2Group(groupJs);
						}
						
						Message msg = handler.obtainMessage(what);
						msg.obj = group;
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
				// Any exception during parsing or dispatch ends here as code 80002.
				processErrorMsg(80002,null);
				e.printStackTrace();
			}
		}else{
			processErrorMsg(80001,null);
		}	
	}
}
