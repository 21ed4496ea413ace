/*
 * Profile data for one user, with contact, display, relationship, count and time fields, built
 * from a fastjson object by json2User. The phone arrives encoded and is Base64-decoded and then
 * passed through RC4.Decrypt before it is stored. Nested "counts" and "times" objects are read
 * only when present and non-empty, so userCounts can stay null and the times can stay 0.
 */
package com.garretix.entity;

import android.util.Base64;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.tools.RC4;

import java.io.Serializable;

/**
 * @ClassName: User
 */
public class User implements Serializable {

	private String phone;

	private String uid;

	// 国家
	private int country;

	// 昵称
	private String name;

	private int sex;

	// 头像
	private String avatar;

	// 心情描述
	private String mind;

	private UserCounts userCounts;

	/**
	 * Read from the "relstat" key as an integer; a missing key gives 0.
	 */
	private int relstat;

	private long createdTime;

	/**
	 * Filled from "times.logined".
	 */
	private long loginedTtime;

	// 被排斥
	private int excluded;

	// 陌生人
	private int stranger;

	/**
	 * Read with getDoubleValue, so a missing key gives 0.0.
	 */
	private double distance;

	// 用户加入的时间
	private long joined;

	// 邀请码
	private String invitecode;

	public String getInvitecode() {
		return invitecode;
	}

	public void setInvitecode(String invitecode) {
		this.invitecode = invitecode;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getCountry() {
		return country;
	}

	public void setCountry(int country) {
		this.country = country;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMind() {
		return mind;
	}

	public void setMind(String mind) {
		this.mind = mind;
	}

	public int getRelstat() {
		return relstat;
	}

	public void setRelstat(int relstat) {
		this.relstat = relstat;
	}

	public UserCounts getUserCounts() {
		return userCounts;
	}

	public void setUserCounts(UserCounts userCounts) {
		this.userCounts = userCounts;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public long getLoginedTtime() {
		return loginedTtime;
	}

	public void setLoginedTtime(long loginedTtime) {
		this.loginedTtime = loginedTtime;
	}

	public int getExcluded() {
		return excluded;
	}

	public void setExcluded(int excluded) {
		this.excluded = excluded;
	}

	public int getStranger() {
		return stranger;
	}

	public void setStranger(int stranger) {
		this.stranger = stranger;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public long getJoined() {
		return joined;
	}

	public void setJoined(long joined) {
		this.joined = joined;
	}

	/**
	 * The object is created before parsing, so a caught JSONException still returns a partly
	 * filled user. Other exceptions are not caught, such as Base64.decode rejecting malformed
	 * input.
	 */
	public static User json2User(JSONObject userJs) {

		User user = null;

		try {

			user = new User();

			String uid = userJs.getString("_id");

			String rePhone = userJs.getString("phone");

			// Stays an empty string when the phone key is missing or empty, so the phone field is
			// never null after parsing.
			String phone = "";
			if (rePhone != null && !rePhone.isEmpty()) {
				byte[] basePhone = Base64.decode(rePhone, Base64.DEFAULT);
				// The decrypted bytes are turned into text with the platform default charset.
				phone = new String(RC4.Decrypt(basePhone));
			}
			int country = userJs.getIntValue("country");
			String name = userJs.getString("name");
			int sex = userJs.getIntValue("sex");
			String avatar = userJs.getString("avatar");
			String mind = userJs.getString("mind");
			int relstat = userJs.getIntValue("relstat");

			int excluded = userJs.getIntValue("excluded");
			int stranger = userJs.getIntValue("stranger");

			// Without a non-empty counts object, userCounts stays null, so readers of it must
			// null-check.
			JSONObject counts = userJs.getJSONObject("counts");
			if (counts != null && !counts.isEmpty()) {
				UserCounts count = new UserCounts();
				int statuses = counts.getIntValue("statuses");
				int praises = counts.getIntValue("praises");
				int follows = counts.getIntValue("follows");
				int fans = counts.getIntValue("fans");
				count.setFans(fans);
				count.setFollows(follows);
				count.setPraises(praises);
				count.setStatuses(statuses);
				user.setUserCounts(count);
			}
			// times.created and times.logined fill createdTime and loginedTtime; without this
			// object both stay 0.
			JSONObject times = userJs.getJSONObject("times");
			if (times != null && !times.isEmpty()) {
				long created = times.getLongValue("created");
				long logined = times.getLongValue("logined");
				user.setCreatedTime(created);
				user.setLoginedTtime(logined);
			}
			double distance = userJs.getDoubleValue("distance");
			long joined = userJs.getLongValue("joined");

			user.setAvatar(avatar);
			user.setCountry(country);
			user.setMind(mind);
			user.setName(name);
			user.setPhone(phone);
			user.setUid(uid);
			user.setSex(sex);
			user.setRelstat(relstat);

			user.setExcluded(excluded);
			user.setStranger(stranger);

			user.setDistance(distance);
			user.setJoined(joined);
			user.setInvitecode(userJs.getString("invitecode"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return user;
	}

}
