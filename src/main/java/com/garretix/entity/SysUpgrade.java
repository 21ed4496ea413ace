/*
 * Holds upgrade details: the latest version number, the minimum system version, the download URL,
 * a notice text, a change log and the upgrade type. Only osver lacks a getter.
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * 版本升级信息
 * @ClassName: SysUpgrade
 */
public class SysUpgrade implements Serializable {

	// 最新版本号
	private int ver;

	// 最低系统版本
	private int osver;

	// 下载地址
	private String url;

	private String notify;

	private String changeLog;

	// 升级类型
	private int type;

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public void setOsver(int osver) {
		this.osver = osver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNotify() {
		return notify;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}

	public String getChangeLog() {
		return changeLog;
	}

	public void setChangeLog(String changeLog) {
		this.changeLog = changeLog;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
