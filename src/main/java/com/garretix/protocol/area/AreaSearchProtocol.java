/*
 * Handles the reply of the area/search request by converting each entry of data.results with
 * Area.json2Area and posting the non-null results as a list in obj of a Message for the inherited
 * what code.
 */
package com.garretix.protocol.area;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.Area;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

public class AreaSearchProtocol extends BaseProtocol {
 
	public final static String url = "area/search";

	public AreaSearchProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object response) {
		if (response != null) {
			try {
				JSONObject js = JSONObject.parseObject(response.toString());
				int code = js.getIntValue("code");
				String errmsg = js.getString("errmsg");
				long timeStamp = js.getLongValue("timestamp");
				DateTool.setTimeDifference(timeStamp);
				switch (code) {
				case 0:
					JSONObject jsonData = js.getJSONObject("data");
					if (jsonData != null && !jsonData.isEmpty()) {

						// getJSONArray returns null for an absent key, leaving list null; a
						// present but empty array gives an empty list.
						JSONArray jsonArray = jsonData.getJSONArray("results");
						List<Area> list = null;
						if(jsonArray != null){
							list = new ArrayList<Area>();
							for(int i=0; i<jsonArray.size(); i++){
								JSONObject jsonItem = jsonArray.getJSONObject(i);
								Area area = Area.json2Area(jsonItem);
								if(area != null){
									// Null conversions are skipped, e.g. five results with two
									// rejected post a list of three.
									list.add(area);
								}
							}
						}
						
						Message msg = handler.obtainMessage(what);
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(what);
					}

					break;

				default:
                    processErrorMsg(code, errmsg);
					break;
				}
			} catch (Exception e) {
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		} else {
			processErrorMsg(80001, null);
		}
	}
}
