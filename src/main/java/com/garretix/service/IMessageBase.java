/*
 * Carries one socket message across the service boundary as a Parcelable: routing fields (action,
 * sn, timestamp, lang, recent flag, category) plus an IMessageData payload. writeToParcel and
 * readFromParcel must keep the same field order, because a Parcel is read by position. The payload
 * travels as a Serializable, so IMessageData has to stay serializable.
 */
package com.garretix.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.garretix.entity.IMessageData;

public class IMessageBase implements Parcelable {

	private IMessageData data;

	private String action;
	private String sn;
	private long timestamp;
	private String lang;
	private int isRecent;
	private int category;

	/**
	 * Category codes that BendiNotification switches on and ChatTool sets; for example, chat sends
	 * use SEND_RECEIVE and control requests use OTHER_MSG.
	 */
	public static final int SEND_RESULT = 1;
	public static final int OTHER_MSG = 2;
	public static final int GROUP_NOTIFY = 3;
	public static final int JOIN_RESULT = 4;
	public static final int TIMEOUT = 5;
	public static final int SEND_RECEIVE = 6;
	public static final int LOGOUT = 7;
	public static final int HAS_FOLLOWED = 8;
	public static final int HAS_COMMENTED = 9;
	public static final int REPLY_COMMENT = 10;
	public static final int MENTION = 11; // 有人@我

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getAction());
		dest.writeString(getSn());
		dest.writeLong(getTimestamp());
		dest.writeString(getLang());
		dest.writeInt(isRecent());
		dest.writeInt(getCategory());
		// The payload is written last; any field added earlier in this sequence must also be read
		// before readSerializable.
		dest.writeSerializable(getData());
	}

	public static final Creator<IMessageBase> CREATOR = new Creator<IMessageBase>() {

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
	 * Leaves every field null or zero for callers to fill through the setters.
	 */
	public IMessageBase() {

	}

	private IMessageBase(Parcel source) {
		readFromParcel(source);
	}

	/**
	 * Mirrors writeToParcel step by step: string, string, long, string, int, int, then the
	 * serialized payload.
	 */
	private void readFromParcel(Parcel in) {
		setAction(in.readString());
		setSn(in.readString());
		setTimestamp(in.readLong());
		setLang(in.readString());
		setRecent(in.readInt());
		setCategory(in.readInt());
		setData((IMessageData) in.readSerializable());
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

	/**
	 * Returns an int flag rather than a boolean, matching the int that ChatTool passes in and the
	 * parcel carries.
	 */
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
