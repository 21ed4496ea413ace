/*
 * Parses the reply of the area/recomm request into a list of Area objects, one per non-null
 * Area.json2Area result over data.results, and posts the list as obj of a Message for the
 * inherited what code.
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

public class AreaRecommProtocol extends BaseProtocol {
 
	public final static String url = "area/recomm";

	public AreaRecommProtocol() {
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
						// Left null when results is missing, so a null obj means no array while an
						// empty list means the array had no usable entries.
						List<Area> list = null;
						if(jsonArray != null){
							list = new ArrayList<Area>();
							// Indices follow array order, so the list keeps the server's order
							// minus dropped entries.
							for(int i=0; i<jsonArray.size(); i++){
								JSONObject jsonItem = jsonArray.getJSONObject(i);
								Area area = Area.json2Area(jsonItem);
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
			} catch (Exception e) {
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		} else {
			processErrorMsg(80001, null);
		}
	}
}
