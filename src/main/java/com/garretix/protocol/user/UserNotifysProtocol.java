/*
 * Reads the notification list from the user/notifys reply and delivers it as a UserRelation in
 * msg.obj. This is the same type UserFollowsProtocol sends, but here its userNotifys field is
 * filled instead of results. Entries are converted one at a time through
 * UserNotify.json2UserNotify and paired with the server's count. Nonzero codes go to
 * processErrorMsg with errmsg, a JSON parse failure reports 80002, and a null reply reports 80001.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.UserNotify;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表接口
 */
public class UserNotifysProtocol extends BaseProtocol {
    public final static String url = "user/notifys";

    public UserNotifysProtocol() {
        super();
        setProtocolUrl(url);
    }

    @Override
    public void onResposeData(Object ob) {
        if (ob != null) {
            try {
                JSONObject resultJs = JSONObject.parseObject(ob.toString());
                int code = resultJs.getIntValue("code");
                String errmsg = resultJs.getString("errmsg");
                long timestamp = resultJs.getLongValue("timestamp");

                DateTool.setTimeDifference(timestamp);

                switch (code) {
                    case 0:
                        JSONObject data = resultJs.getJSONObject("data");


                        if (data == null || data.isEmpty()) {
                            handler.sendEmptyMessage(what);
                            break;
                        }
                        // count is taken as sent and may differ from the number of entries read; a
                        // missing key gives 0.
                        int count = data.getIntValue("count");
                        JSONArray results = data.getJSONArray("results");

                        // Null when results is absent or empty, and an empty but non-null list
                        // when every entry was skipped.
                        List<UserNotify> userNotifyList = null;

                        for (int i = 0; results != null && i < results.size(); i++) {
                            if (userNotifyList == null)
                                userNotifyList = new ArrayList<UserNotify>();

                            JSONObject result = results.getJSONObject(i);
                            // Skips null or empty entries, so results [{...}, {}, {...}] yields a
                            // list of two notifications.
                            if (result == null || result.isEmpty())
                                continue;

                            UserNotify userNotify = UserNotify
                                    .json2UserNotify(result);

                            userNotifyList.add(userNotify);
                        }

                        // Built for any non-empty data object, so on that path the receiver always
                        // gets a UserRelation in msg.obj.
                        UserRelation relation = new UserRelation();
                        relation.setCount(count);
                        relation.setUserNotifys(userNotifyList);

                        Message msg = handler.obtainMessage(what);
                        msg.obj = relation;
                        handler.sendMessage(msg);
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
