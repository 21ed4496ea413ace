/*
 * Holds seven per-category notification counters. json2Notice fills them from a fastjson object
 * keyed by the field names, and getTotalCount adds them into one badge-style total.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 通知实体类
 */
public class Notis implements Serializable
{

    private int at;
    private int sys;
    private int follow;
    private int praise;
    private int comment;
    private int reply;
    private int stranges;

    public int getSys()
    {
        return sys;
    }

    public void setSys(int sys)
    {
        this.sys = sys;
    }

    public int getFollow()
    {
        return follow;
    }

    public void setFollow(int follow)
    {
        this.follow = follow;
    }

    public int getPraise()
    {
        return praise;
    }

    public void setPraise(int praise)
    {
        this.praise = praise;
    }

    public int getComment()
    {
        return comment;
    }

    public void setComment(int comment)
    {
        this.comment = comment;
    }

    public int getAt()
    {
        return at;
    }

    public void setAt(int at)
    {
        this.at = at;
    }

    public int getReply()
    {
        return reply;
    }

    public void setReply(int reply)
    {
        this.reply = reply;
    }

    public int getStranges()
    {
        return stranges;
    }

    public void setStranges(int stranges)
    {
        this.stranges = stranges;
    }

    @Override
    public String toString()
    {
        return "Notis{" +
                "at=" + at +
                ", sys=" + sys +
                ", follow=" + follow +
                ", praise=" + praise +
                ", comment=" + comment +
                ", reply=" + reply +
                ", stranges=" + stranges +
                '}';
    }

    public static Notis json2Notice(JSONObject jobj)
    {

        // Null input returns null; an empty object gives an instance with all seven counters at
        // zero.
        if (jobj == null)
        {
            return null;
        }
        else
        {
            Notis tu = new Notis();

            // Each getIntValue returns 0 for a missing key. For example, {"at":2,"reply":1} gives
            // at 2, reply 1 and the other five counters 0.
            int sys = jobj.getIntValue("sys");
            int follow = jobj.getIntValue("follow");
            int praise = jobj.getIntValue("praise");
            int comment = jobj.getIntValue("comment");
            int at = jobj.getIntValue("at");
            int reply = jobj.getIntValue("reply");
            int stranges = jobj.getIntValue("stranges");

            tu.setAt(at);
            tu.setSys(sys);
            tu.setFollow(follow);
            tu.setPraise(praise);
            tu.setComment(comment);
            tu.setReply(reply);
            tu.setStranges(stranges);

            return tu;
        }

    }

    /**
     * Sums all seven counters every time it is called, with no cached value. For the example above
     * the result is 3.
     */
    public int getTotalCount()
    {
        return getAt() + getComment() + getFollow() + getPraise() + getSys() + getReply() + getStranges();
    }
}
