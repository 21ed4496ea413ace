/*
 * Parses the reply of the area/nearby request into a list of Area objects and posts it as obj of a
 * Message for the inherited what code; error codes, JSONException and a null response go to
 * processErrorMsg.
 */
package com.garretix.protocol.area;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.Area;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

public class AreaNearbyProtocol extends BaseProtocol {
 
	public final static String url = "area/nearby";

	public AreaNearbyProtocol() {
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

						JSONArray jsonArray = jsonData.getJSONArray("results");
						// Stays null when results is absent, letting receivers tell a missing
						// array (null) from an empty one (an empty list).
						List<Area> list = null;
						if(jsonArray != null){
							list = new ArrayList<Area>();
							for(int i=0; i<jsonArray.size(); i++){
								JSONObject jsonItem = jsonArray.getJSONObject(i);
								Area area = Area.json2Area(jsonItem);
								// Entries for which Area.json2Area returns null are dropped, so
								// three results with one such entry yield a two-element list.
								if(area != null){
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
			} catch (JSONException e) {
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		} else {
			processErrorMsg(80001, null);
		}
	}
}
