/*
 * Holds the server configuration: the store URL, a beta flag, the service hosts (api, push with
 * its port, image, upload), the privacy, terms and contact page URLs, the share platform settings
 * and the upgrade info. Values are only stored here; nothing in the class fills them in or checks
 * them.
 */
package com.garretix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 系统配置 (sys/config: hosts, urls, shares, upgrade)
 * @ClassName: SysConfig
 */
public class SysConfig implements Serializable {

	private String storeUrl;

	private int beta;

	// hosts
	private String api;

	private String push;

	/**
	 * Stored as a String, so a caller that needs a numeric port must parse it.
	 */
	private String pushPort;

	private String image;

	private String upload;

	// urls
	private String privacy;

	private String terms;

	private String contact;

	/**
	 * One SysShare per sharing platform.
	 */
	private List<SysShare> shares;

	/**
	 * Null until a SysUpgrade is set.
	 */
	private SysUpgrade upgrade;

	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}

	public void setBeta(int beta) {
		this.beta = beta;
	}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public String getPush() {
		return push;
	}

	public void setPush(String push) {
		this.push = push;
	}

	public String getPushPort() {
		return pushPort;
	}

	public void setPushPort(String pushPort) {
		this.pushPort = pushPort;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUpload() {
		return upload;
	}

	public void setUpload(String upload) {
		this.upload = upload;
	}

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setShares(List<SysShare> shares) {
		this.shares = shares;
	}

	public void setUpgrade(SysUpgrade upgrade) {
		this.upgrade = upgrade;
	}

}
