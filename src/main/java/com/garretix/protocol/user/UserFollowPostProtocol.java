/*
 * Parses the server's reply for the user/follow endpoint in the same way as the other user
 * protocols. On success it reports two values, relateid in arg1 and relstat in arg2, in one
 * message sent through the inherited handler with the inherited what code. Nonzero codes go to
 * processErrorMsg with the server's errmsg, a JSON parse failure reports 80002, and a null reply
 * reports 80001.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 和哪些人有什么关系
 */
public class UserFollowPostProtocol extends BaseProtocol {
    public final static String url = "user/follow";

    public UserFollowPostProtocol() {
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

                        // Empty or absent data sends a bare message, so both args are 0.
                        // fastjson's getIntValue also yields 0 for a missing key: data {relstat:
                        // 1} gives arg1 0 and arg2 1.
                        if (data == null || data.isEmpty()) {
                            handler.sendEmptyMessage(what);
                            break;
                        }

                        int relateid = data.getIntValue("relateid");
                        int status = data.getIntValue("relstat");

                        Message msg = handler.obtainMessage(what);
                        msg.arg1 = relateid;
                        msg.arg2 = status;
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
