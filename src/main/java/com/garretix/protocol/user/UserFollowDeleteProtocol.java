/*
 * Turns the server's reply for the user/follow endpoint into a message for the UI. The reply text
 * is parsed as JSON, and its timestamp is passed to DateTool. A zero code with data puts relstat
 * in arg1 of a message sent through the inherited handler under the inherited what code. A nonzero
 * code forwards errmsg to processErrorMsg, a JSON parse failure reports 80002, and a null reply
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
public class UserFollowDeleteProtocol extends BaseProtocol {
    public final static String url = "user/follow";

    public UserFollowDeleteProtocol() {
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

                // Runs before the code is checked, so the server time is recorded for error
                // replies too.
                DateTool.setTimeDifference(timestamp);

                switch (code) {
                    case 0:
                        JSONObject data = resultJs.getJSONObject("data");

                        // A missing or empty data object still counts as success and sends a bare
                        // message, so the receiver sees arg1 0, the same as a relstat of 0.
                        if (data == null || data.isEmpty()) {
                            handler.sendEmptyMessage(what);
                            break;
                        }

                        int relstat = data.getIntValue("relstat");

                        Message msg = handler.obtainMessage(what);
                        msg.arg1 = relstat;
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
