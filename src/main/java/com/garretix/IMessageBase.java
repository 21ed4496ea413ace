/*
 * Message object passed between processes, both as a Parcelable over binder and as a Serializable.
 * It carries an action, sn, timestamp, language, recent flag, category and an IMessageData
 * payload. The int constants name the message kinds used elsewhere in the program. writeToParcel
 * and readFromParcel must keep the same field order for parceling to round-trip.
 */
package com.garretix;

import android.os.Parcel;
import android.os.Parcelable;

import com.garretix.entity.IMessageData;

import java.io.Serializable;

public class IMessageBase implements Parcelable,Serializable {
	
    private String action;
    private String sn;
	private long timestamp;
    private IMessageData data;
    /**
     * Stored as an int rather than a boolean and accessed through isRecent and setRecent.
     */
    private int isRecent; 
	private int category;
	private String lang;
	
    public static final int SEND_RESULT = 1;//发送测试消息成功
    public static final int OTHER_MSG = 2; //除发送测试消息外的其他消息
    public static final int GROUP_NOTIFY = 3; //有群组消息需要推送给用户时；
    public static final int JOIN_RESULT = 4;//加入群组成功
    public static final int TIMEOUT = 5;
    public static final int SEND_RECEIVE = 6;//测试消息的解析
    
    /**
     * 我登录在了别处
     */
    public static final int LOGOUT = 7;
    
	public static final int HAS_FOLLOWED = 8;
    
	public static final int HAS_COMMENTED = 9;
    
    /**
     * 评论有回复
     */
	public static final int REPLY_COMMENT = 10;
	
	/**
	 * 动态@有我
	 */
	public static final int MENTION_IN_MOMENT = 11;
	
	/**
	 * 评论@有我
	 */
	public static final int MENTION_IN_COMM = 12;
	
	/**
	 * 点赞动态和回复
	 */
	public static final int ZAN = 13;
	
	/**
	 * 广告弹层
	 */
	public static final int POP_AD = 98;
	
	public IMessageBase(){}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as action, sn, timestamp, lang, recent flag, category, then data. This differs
		// from the declaration order, and readFromParcel must follow it exactly.
		dest.writeString(getAction());
		dest.writeString(getSn());
		dest.writeLong(getTimestamp());
		dest.writeString(getLang());
		dest.writeInt(isRecent());
		dest.writeInt(getCategory());
		// The payload goes through Java serialization, so the IMessageData object must be
		// serializable at runtime; null is written and read back as null.
		dest.writeSerializable(getData());
	}
	
    public static final Parcelable.Creator<IMessageBase> CREATOR = new Parcelable.Creator<IMessageBase>() {

		@Override
		public IMessageBase createFromParcel(Parcel source) {
			return new IMessageBase(source);
		}

		@Override
		public IMessageBase[] newArray(int size) {
			return new IMessageBase[size];
		}
	};

	/**
	 * Used by CREATOR to rebuild an instance from a parcel.
	 */
	private IMessageBase(Parcel source) {
		readFromParcel(source);
	}
	
	private void readFromParcel(Parcel source){
		setAction(source.readString());
		setSn(source.readString());
		setTimestamp(source.readLong());
		setLang(source.readString());
		setRecent(source.readInt());
		setCategory(source.readInt());
		// The cast requires the serialized object to be an IMessageData.
		setData((IMessageData)source.readSerializable());
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public IMessageData getData() {
		return data;
	}

	public void setData(IMessageData data) {
		this.data = data;
	}

	public int isRecent() {
		return isRecent;
	}

	public void setRecent(int isRecent) {
		this.isRecent = isRecent;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
