/*
 * Pairs a notification count with a Notis breakdown by category; nothing here parses JSON, so both
 * fields come from the setters, and toString embeds Notis's own toString or "null".
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * 通知实体类
 */
public class Notice implements Serializable
{

    private int notifys;
    private Notis notis;

    public int getNotifys()
    {
        return notifys;
    }

    public void setNotifys(int notifys)
    {
        this.notifys = notifys;
    }

    public Notis getNotis()
    {
        return notis;
    }

    public void setNotis(Notis notis)
    {
        this.notis = notis;
    }

    @Override
    public String toString()
    {
        return "Notice{" +
                "notifys=" + notifys +
                ", notis=" + notis +
                '}';
    }
}
