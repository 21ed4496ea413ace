/*
 * Handles the reply to group/cover_defines: it parses the JSON, records the server timestamp, and
 * on code 0 turns data.results into a list of Section objects sent to the inherited handler.
 * Failures go to processErrorMsg with the server code, with 80002 when parsing or handling throws,
 * or with 80001 when no response arrived.
 */
package com.garretix.protocol.group;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.Section;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

public class GroupCoverDefinesProtocol extends BaseProtocol{
	
	public static final String url = "group/cover_defines";
	
	public GroupCoverDefinesProtocol() {
		super();
		setProtocolUrl(url);
	}

	/**
	 * {"data":{"results":[{"description":"","tail":"","name":"选项0(分组)","cid":0,"header":"(分组)","key":1},{"description":"","tail":"","name":"选项1","cid":0,"header":"","key":2},{"description":"","tail":"","name":"选项3","cid":0,"header":"","key":3}],"count":3},"errmsg":"","code":0,"timestamp":1438152542}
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
					JSONObject data = jsonObject.getJSONObject("data");
					if(data != null && !data.isEmpty()){
						// If results is absent, the size() call below throws and the catch reports
						// 80002.
						JSONArray sectionArr = data.getJSONArray("results");
							// Stays null when results is empty, so the receiver gets obj == null
							// rather than an empty list; the three entries of the sample reply
							// yield three Sections.
							List<Section> sectionList = null;
							for (int i = 0; i < sectionArr.size(); i++) {
								if(sectionList == null){
									sectionList = new ArrayList<Section>();
								}
								JSONObject sectionJs = sectionArr.getJSONObject(i);
								// Null or empty elements are skipped, so the list may be shorter
								// than the array.
								if(sectionJs != null && !sectionJs.isEmpty()){
									Section sec = Section.json2Section(sectionJs);
									sectionList.add(sec);
								}
							}
							Message msg = handler.obtainMessage(what);
							msg.obj = sectionList;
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
