/*
 * Holds a user's basic profile: uid, nickname, sex, avatar and a raw extra-info JSON object.
 * json2UInfo reads these from a fastjson object by the same key names, and toString prints them
 * with the extra info under the label "exinfo".
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 用户基本信息实体类
 */
public class UInfo implements Serializable
{

    private String avatar;
    private String uid;
    private String nickname;
    private int sex;
    /**
     * Kept as a raw JSONObject with no further parsing. Its setter is setExinfo, which is the one
     * json2UInfo calls.
     */
    private JSONObject extinfo;

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public JSONObject getExtinfo()
    {
        return extinfo;
    }

    public void setExinfo(JSONObject extinfo)
    {
        this.extinfo = extinfo;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public int getSex()
    {
        return sex;
    }

    public void setSex(int sex)
    {
        this.sex = sex;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    @Override
    public String toString()
    {
        return "UInfo{" +
                "avatar='" + avatar + '\'' +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", exinfo=" + extinfo +
                '}';
    }

    public static UInfo json2UInfo(JSONObject jobj)
    {
        // Null input returns null. An empty object still yields an instance with null strings, sex
        // 0 and null extinfo.
        if (jobj == null)
        {
            return null;
        }
        else
        {
            UInfo uInfo = new UInfo();
            String uid = jobj.getString("uid");
            String nickname = jobj.getString("nickname");
            int sex = jobj.getIntValue("sex");
            String avatar = jobj.getString("avatar");
            // getJSONObject returns null when "extinfo" is absent, so getExtinfo() may return
            // null.
            JSONObject extinfo = jobj.getJSONObject("extinfo");

            uInfo.setUid(uid);
            uInfo.setNickname(nickname);
            uInfo.setSex(sex);
            uInfo.setAvatar(avatar);
            uInfo.setExinfo(extinfo);

            return uInfo;
        }
    }
}
