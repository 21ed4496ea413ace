/*
 * Holds one message record: its id, the sending User, an int type, raw JSON content and a created
 * time. json2StgMsg parses it from a fastjson object and hands the nested "user" object to
 * User.json2User.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 陌生人消息实体类
 */
public class StrangeMessage implements Serializable
{

    private String _id;
    private User user;
    private int type;
    /**
     * Content is kept as an unparsed JSONObject; nothing here reads it according to type.
     */
    private JSONObject content;
    private long created;

    public String get_id()
    {
        return _id;
    }

    public void set_id(String _id)
    {
        this._id = _id;
    }

    public JSONObject getContent()
    {
        return content;
    }

    public void setContent(JSONObject content)
    {
        this.content = content;
    }

    public long getCreated()
    {
        return created;
    }

    public void setCreated(long created)
    {
        this.created = created;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    @Override
    public String toString()
    {
        return "StrangeMessage{" +
                "_id='" + _id + '\'' +
                ", user=" + user +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", created=" + created +
                '}';
    }

    public static StrangeMessage json2StgMsg(JSONObject jobj)
    {
        // Requires a non-null jobj; calling getString on null throws a NullPointerException.
        StrangeMessage hf = new StrangeMessage();
        String _id = jobj.getString("_id");
        JSONObject userObject = jobj.getJSONObject("user");
        User user;
        // A missing or empty "user" object leaves user null instead of calling User.json2User, so
        // getUser() can return null.
        if (userObject == null || userObject.isEmpty())
        {
            user = null;
        }
        else
        {
            user = User.json2User(userObject);
        }
        int type = jobj.getIntValue("type");
        // getJSONObject returns null when the key is absent, so content may be null. toString then
        // prints it as 'null' inside quotes.
        JSONObject content = jobj.getJSONObject("content");
        // created is read as a long and is 0 when the key is missing.
        long created = jobj.getLongValue("created");

        hf.set_id(_id);
        hf.setUser(user);
        hf.setType(type);
        hf.setContent(content);
        hf.setCreated(created);
        return hf;
    }
}
