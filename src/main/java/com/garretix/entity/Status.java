/*
 * Holds one post with its author, text, picture id, position, counts, praising users, comments,
 * area, tags and the long-article fields. json2Status builds the whole tree from a server JSON
 * object. It delegates nested objects to User.json2User, StatusComment.json2StatusComment and
 * Area.json2Area, and tags each parsed comment with this post's id. StatusList and UserCircle call
 * it once per array element and drop any null result.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态
 * @ClassName: Status
 */
public class Status implements Serializable {

	/**
	 * Read from the "_id" key.
	 */
	private String id;

	// 发布者
	private User user;

	// 文字内容 (详情页在正好300字时再取全文)
	private String summary;

	// 图片id
	private String picture;

	private long createdTime;

	private double latitude;

	private double longitude;

	// 距离 km
	private double distance;

	// 点赞数
	private int praises;

	// 我是否点过赞 0/1
	private int praised;

	// 点赞的用户
	private List<User> userPraises;

	// 评论数
	private int comments;

	/**
	 * Each comment parsed by json2Status gets this post's id as its statusid.
	 */
	private List<StatusComment> statusComments;

	// 反感数
	private int averses;

	/**
	 * Null when the JSON has no area or an empty one.
	 */
	private Area area;

	private List<String> tagList;

	// 0 普通, 其它为长文
	private int type;

	// 封面宽高比
	private float aspect;

	// 阅读数
	private int views;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getPraises() {
		return praises;
	}

	public void setPraises(int praises) {
		this.praises = praises;
	}

	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	public List<User> getUserPraises() {
		return userPraises;
	}

	public void setUserPraises(List<User> userPraises) {
		this.userPraises = userPraises;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public List<StatusComment> getStatusComments() {
		return statusComments;
	}

	public void setStatusComments(List<StatusComment> statusComments) {
		this.statusComments = statusComments;
	}

	public int getAverses() {
		return averses;
	}

	public void setAverses(int averses) {
		this.averses = averses;
	}

	public Area getArea() {
		return area;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	public List<String> getTagList() {
		return tagList;
	}

	public void setTagList(List<String> tagList) {
		this.tagList = tagList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getAspect() {
		return aspect;
	}

	public void setAspect(float aspect) {
		this.aspect = aspect;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	/**
	 * Only JSONException is caught. On that exception the partly filled object is dropped and null
	 * is returned; other runtime exceptions propagate to the caller.
	 */
	public static Status json2Status(JSONObject statusJs) {

		Status status = null;

		try {

			status = new Status();

			// The id is read before the comments are parsed because each comment needs it passed
			// to setStatusid.
			String id = statusJs.getString("_id");

			JSONObject userJs = statusJs.getJSONObject("user");
			// A missing or empty "user" leaves the author null.
			if (userJs != null && !userJs.isEmpty()) {
				status.setUser(User.json2User(userJs));
			}

			String summary = statusJs.getString("summary");
			String picture = statusJs.getString("picture");
			// The fastjson value getters give 0 for missing numbers, so an absent count, position
			// or praised flag reads as 0.
			long created = statusJs.getLongValue("created");
			double latitude = statusJs.getDoubleValue("latitude");
			double longitude = statusJs.getDoubleValue("longitude");
			double distance = statusJs.getDoubleValue("distance");
			int praises = statusJs.getIntValue("praises");
			int praised = statusJs.getIntValue("praised");

			JSONArray praiseArr = statusJs.getJSONArray("praise_users");
			// The list is set only when the array exists. An absent "praise_users" leaves
			// getUserPraises() null, while [] gives an empty list; empty objects inside are
			// skipped.
			if (praiseArr != null) {
				List<User> userList = new ArrayList<User>();
				for (int i = 0; i < praiseArr.size(); i++) {
					JSONObject praiseJs = praiseArr.getJSONObject(i);
					if (praiseJs == null || praiseJs.isEmpty())
						continue;
					userList.add(User.json2User(praiseJs));
				}
				status.setUserPraises(userList);
			}

			int comments = statusJs.getIntValue("comments");

			JSONArray commentArr = statusJs.getJSONArray("comment_list");
			// Like the praise list, this stays null when "comment_list" is absent. Empty entries
			// are skipped, and each kept comment is linked to this post's id.
			if (commentArr != null) {
				List<StatusComment> commentList = new ArrayList<StatusComment>();
				for (int i = 0; i < commentArr.size(); i++) {
					JSONObject commentJs = commentArr.getJSONObject(i);
					if (commentJs == null || commentJs.isEmpty())
						continue;
					StatusComment comment = StatusComment.json2StatusComment(commentJs);
					comment.setStatusid(id);
					commentList.add(comment);
				}
				status.setStatusComments(commentList);
			}

			int averses = statusJs.getIntValue("averses");

			JSONObject areaJs = statusJs.getJSONObject("area");
			// Area.json2Area would also return null for an empty object, so this check and that
			// one agree.
			if (areaJs != null && !areaJs.isEmpty()) {
				status.setArea(Area.json2Area(areaJs));
			}

			JSONArray tagArr = statusJs.getJSONArray("tags");
			// Null and empty tag strings are dropped, so ["x", "", "y"] becomes [x, y]. An absent
			// "tags" array leaves tagList null.
			if (tagArr != null) {
				List<String> tags = new ArrayList<String>();
				for (int i = 0; i < tagArr.size(); i++) {
					String tag = tagArr.getString(i);
					if (tag != null && !tag.isEmpty())
						tags.add(tag);
				}
				status.setTagList(tags);
			}

			int type = statusJs.getIntValue("type");
			float aspect = statusJs.getFloatValue("aspect");
			int views = statusJs.getIntValue("views");

			// The scalar fields are assigned only after all nested parsing has run. If a nested
			// step throws, status is then set to null and nothing partial is returned.
			status.setId(id);
			status.setSummary(summary);
			status.setPicture(picture);
			status.setCreatedTime(created);
			status.setLatitude(latitude);
			status.setLongitude(longitude);
			status.setDistance(distance);
			status.setPraises(praises);
			status.setPraised(praised);
			status.setComments(comments);
			status.setAverses(averses);
			status.setType(type);
			status.setAspect(aspect);
			status.setViews(views);

		} catch (JSONException e) {
			e.printStackTrace();
			status = null;
		}

		return status;
	}

}
