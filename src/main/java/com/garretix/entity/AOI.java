/*
 * Holds one area of interest: an id, a name and a coordinate pair. json2AOI fills these from a
 * JSON object, reading the id from the "_id" key.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 当前所在区域 (兴趣点)
 * @ClassName: AOI
 */
public class AOI implements Serializable {

	private String id;

	private String name;

	private double latitude;

	private double longitude;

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

	/**
	 * Missing string keys leave the field null, and fastjson's getDoubleValue gives 0 for a
	 * missing coordinate, so a missing position reads as 0,0.
	 */
	public static AOI json2AOI(JSONObject aoiJs) {
		AOI aoi = new AOI();
		aoi.setId(aoiJs.getString("_id"));
		aoi.setName(aoiJs.getString("name"));
		aoi.setLatitude(aoiJs.getDoubleValue("latitude"));
		aoi.setLongitude(aoiJs.getDoubleValue("longitude"));
		return aoi;
	}

}
