/*
 * Reads a list of users from the user/follows reply and hands it to the UI as a UserRelation in
 * msg.obj. The server's count is copied as given, while the results array is turned entry by entry
 * into User objects through User.json2User. Nonzero codes, JSON parse failures and a null reply
 * are routed to processErrorMsg rather than to the handler.
 */
package com.garretix.protocol.user;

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

/**
 * 粉丝列表
 */
public class UserFollowsProtocol extends BaseProtocol {
    public final static String url = "user/follows";

    public UserFollowsProtocol() {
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
                        // count comes from the server and is not checked against the list size; a
                        // missing count reads as 0.
                        int count = data.getIntValue("count");
                        JSONArray results = data.getJSONArray("results");

                        // Stays null when results is absent or has no entries, so the receiver
                        // must accept a null list as well as an empty one.
                        List<User> userList = null;

                        for (int i = 0; results != null && i < results.size(); i++) {
                            if (userList == null)
                                userList = new ArrayList<User>();

                            JSONObject result = results.getJSONObject(i);

                            // Null or empty entries are skipped. For three entries where the
                            // second is {}, the list holds two users and count is unchanged.
                            if (result == null || result.isEmpty())
                                continue;

                            User user = User.json2User(result);

                            userList.add(user);
                        }

                        // Built for any non-empty data object, so that path always puts a
                        // UserRelation in msg.obj.
                        UserRelation userRelation = new UserRelation();
                        userRelation.setCount(count);
                        userRelation.setResults(userList);

                        Message msg = handler.obtainMessage(what);
                        msg.obj = userRelation;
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
