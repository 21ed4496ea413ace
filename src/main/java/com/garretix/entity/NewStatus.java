/*
 * Describes a post draft waiting to be uploaded: its slot id, a what code, coordinates, text, the
 * conceal flag, the area id, the local picture as both a File and a path, and the image id it gets
 * after upload. It only stores values, so keeping the slot id in range and filling imageId after
 * upload are left to callers.
 */
package com.garretix.entity;

import java.io.File;
import java.io.Serializable;

/**
 * 待上传的新动态 (本地草稿, 占一个上传位)
 * @ClassName: NewStatus
 */
public class NewStatus implements Serializable {

	// 上传位 1..3
	private int id;

	private int what;

	private double latitude;

	private double longitude;

	private String content;

	// 是否隐藏位置
	private int conceal;

	private String areaID;

	/**
	 * Separate from picPath; setting one of the two does not update the other.
	 */
	private File picFile;

	// 本地图片路径 (setPicture 写, getPicPath 读)
	private String picPath;

	// 上传后的图片id
	private String imageId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWhat() {
		return what;
	}

	public void setWhat(int what) {
		this.what = what;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getConceal() {
		return conceal;
	}

	public void setConceal(int conceal) {
		this.conceal = conceal;
	}

	public String getAreaID() {
		return areaID;
	}

	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}

	public File getPicFile() {
		return picFile;
	}

	public void setPicFile(File picFile) {
		this.picFile = picFile;
	}

	/**
	 * The setter name does not follow the field name, so any code that maps properties by name
	 * will see a "picture" property that has a setter but no getter.
	 */
	public void setPicture(String picture) {
		this.picPath = picture;
	}

	public String getPicPath() {
		return picPath;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

}
