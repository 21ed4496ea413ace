/*
 * Holds one country or region entry: name, dialing prefix as an int, and index initial.
 * json2CountryRegion builds it from a JSON object.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 国家/地区 (assets countrylist.json: name, prefix, initial)
 * @ClassName: CountryRegion
 */
public class CountryRegion implements Serializable {

	private String name;

	// 电话区号
	private int prefix;

	// 首字母 (索引分组)
	private String initial;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrefix() {
		return prefix;
	}

	public void setPrefix(int prefix) {
		this.prefix = prefix;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	/**
	 * A missing "prefix" reads as 0 through getIntValue, and a missing name or initial stays null.
	 */
	public static CountryRegion json2CountryRegion(JSONObject crJs) {
		CountryRegion cr = new CountryRegion();
		cr.setName(crJs.getString("name"));
		cr.setPrefix(crJs.getIntValue("prefix"));
		cr.setInitial(crJs.getString("initial"));
		return cr;
	}

}
