/*
 * Carries one moment entry: its id, picture and user name as strings, and its praise and comment
 * counts as ints. json2IMessageMoment fills an instance from a fastjson object using keys that
 * match the field names.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 好友圈子
 */
public class IMessageMoment implements Serializable
{

    private String moment_id;
    private int moment_praises;
    private String moment_picture;
    private int moment_comments;
    private String moment_user_name;

    public String getMoment_id()
    {
        return moment_id;
    }

    public void setMoment_id(String moment_id)
    {
        this.moment_id = moment_id;
    }

    public int getMoment_praises()
    {
        return moment_praises;
    }

    public void setMoment_praises(int moment_praises)
    {
        this.moment_praises = moment_praises;
    }

    public String getMoment_picture()
    {
        return moment_picture;
    }

    public void setMoment_picture(String moment_picture)
    {
        this.moment_picture = moment_picture;
    }

    public int getMoment_comments()
    {
        return moment_comments;
    }

    public void setMoment_comments(int moment_comments)
    {
        this.moment_comments = moment_comments;
    }

    public String getMoment_user_name()
    {
        return moment_user_name;
    }

    public void setMoment_user_name(String moment_user_name)
    {
        this.moment_user_name = moment_user_name;
    }

    public static IMessageMoment json2IMessageMoment(JSONObject jobj)
    {
        // Only null input returns null. An empty object still produces an instance whose strings
        // are null and whose counts are zero, unlike AdInfo.json2AdInfo, which returns null for an
        // empty object.
        if (jobj == null)
        {
            return null;
        }
        else
        {
            IMessageMoment tm = new IMessageMoment();
            String moment_id = jobj.getString("moment_id");
            String moment_picture = jobj.getString("moment_picture");
            String moment_user_name = jobj.getString("moment_user_name");
            // getIntValue yields 0 when the key is absent, so a missing count reads as zero rather
            // than failing.
            int moment_praises = jobj.getIntValue("moment_praises");
            int moment_comments = jobj.getIntValue("moment_comments");

            tm.setMoment_id(moment_id);
            tm.setMoment_picture(moment_picture);
            tm.setMoment_praises(moment_praises);
            tm.setMoment_comments(moment_comments);
            tm.setMoment_user_name(moment_user_name);
            return tm;
        }
    }
}
