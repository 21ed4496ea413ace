/*
 * Holds one ad record as four strings: id, title, url and cover. json2AdInfo builds it from a
 * fastjson object by copying the "_id", "title", "url" and "cover" keys, and toString prints all
 * four fields.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 广告实体类
 */
public class AdInfo implements Serializable
{
    private String _id;
    private String title;
    private String url;
    private String cover;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String get_id()
    {
        return _id;
    }

    public void set_id(String _id)
    {
        this._id = _id;
    }

    public String getCover()
    {
        return cover;
    }

    public void setCover(String cover)
    {
        this.cover = cover;
    }

    public static AdInfo json2AdInfo(JSONObject jobj)
    {
        // A null or empty object yields null rather than an instance with every field null, so
        // callers must check the result. A present object with missing keys still gives an
        // instance, with those fields null.
        if (jobj != null && !jobj.isEmpty())
        {
            AdInfo tu = new AdInfo();

            String _id = jobj.getString("_id");
            String title = jobj.getString("title");
            String url = jobj.getString("url");
            String cover = jobj.getString("cover");

            tu.set_id(_id);
            tu.setTitle(title);
            tu.setUrl(url);
            tu.setCover(cover);

            return tu;
        }
        return null;
    }

    @Override
    public String toString()
    {
        return "AdInfo{" +
                "_id='" + _id + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", cover='" + cover + '\'' +
                '}';
    }
}
