/*
 * Holds a place with an id, a name, a coordinate pair, a count and an optional group title.
 * Equality and hashing depend on the id when there is one and otherwise on the name, so Areas can
 * go into sets and maps. json2Area builds one from JSON, or gives null when there is nothing to
 * read.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 地点 (区域)
 * @ClassName: Area
 */
public class Area implements Serializable {

	private String id;

	private String name;

	private double latitude;

	private double longitude;

	// 该地点的动态数
	private int status;

	// 分组标题 (列表中的分组头才有)
	private String groupName;

	public Area() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getGroupName() {
		return groupName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Area))
			return false;
		Area other = (Area) o;
		// If either side has an id, only matching ids count. For example, ids "a" and null are not
		// equal even when both names are "X"; two null ids with name "X" are equal.
		if (id != null || other.id != null)
			return id != null && id.equals(other.id);
		return name == null ? other.name == null : name.equals(other.name);
	}

	@Override
	public int hashCode() {
		// This matches equals: equal Areas share an id or, with both ids null, share a name, so
		// they get the same hash.
		if (id != null)
			return id.hashCode();
		return name == null ? 0 : name.hashCode();
	}

	/**
	 * @return null for a missing or empty object
	 */
	public static Area json2Area(JSONObject areaJs) {
		if (areaJs == null || areaJs.isEmpty())
			return null;
		Area area = new Area();
		area.setId(areaJs.getString("_id"));
		area.setName(areaJs.getString("name"));
		area.setLatitude(areaJs.getDoubleValue("latitude"));
		area.setLongitude(areaJs.getDoubleValue("longitude"));
		// getIntValue gives 0 when "status" is missing.
		area.setStatus(areaJs.getIntValue("status"));
		return area;
	}

}
