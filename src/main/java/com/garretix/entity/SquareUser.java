/*
 * Describes one user shown on the square: id, name, sex, avatar, relation status, distance and a
 * time value. jon2SquareUser builds it from a fastjson object, and CircleMenuLayout reads the
 * fields to draw each ring item.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 广场用户实体类
 */
public class SquareUser implements Serializable
{

    private String _id;
    private String name;
    private int sex;
    private String avatar;
    private int relstat;
    private long distance;
    private long timed;

    public String get_id()
    {
        return _id;
    }

    public void set_id(String _id)
    {
        this._id = _id;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public long getDistance()
    {
        return distance;
    }

    public void setDistance(long distance)
    {
        this.distance = distance;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getRelstat()
    {
        return relstat;
    }

    public void setRelstat(int relstat)
    {
        this.relstat = relstat;
    }

    public int getSex()
    {
        return sex;
    }

    public void setSex(int sex)
    {
        this.sex = sex;
    }

    public long getTimed()
    {
        return timed;
    }

    public void setTimed(long timed)
    {
        this.timed = timed;
    }

    @Override
    public String toString()
    {
        return "SquareUser{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", sex=" + sex +
                ", avatar='" + avatar + '\'' +
                ", relstat=" + relstat +
                ", distance=" + distance +
                ", timed=" + timed +
                '}';
    }

    /**
     * Requires a non-null jobj: the first getString call on null throws a NullPointerException.
     * This differs from the other parsers here, which return null.
     */
    public static SquareUser jon2SquareUser(JSONObject jobj)
    {
        SquareUser ac = new SquareUser();

        String _id = jobj.getString("_id");
        String name = jobj.getString("name");
        // CircleMenuLayout gives the name one colour when sex is 0 and another colour for any
        // other value.
        int sex = jobj.getIntValue("sex");
        String avatar = jobj.getString("avatar");
        int relstat = jobj.getIntValue("relstat");
        // distance and timed are read as longs and default to 0 when absent. CircleMenuLayout
        // formats distance with ClickUtils.formatDistance and timed with TimeUtils.convertTimed.
        long distance = jobj.getLongValue("distance");
        long timed = jobj.getLongValue("timed");

        ac.set_id(_id);
        ac.setName(name);
        ac.setSex(sex);
        ac.setAvatar(avatar);
        ac.setRelstat(relstat);
        ac.setDistance(distance);
        ac.setTimed(timed);

        return ac;
    }
}
