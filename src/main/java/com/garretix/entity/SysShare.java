/*
 * Holds one sharing platform's settings: the platform type, the app key, the secret and the
 * redirect. The class offers setters only.
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * 分享平台配置 (sys/config shares)
 * @ClassName: SysShare
 */
public class SysShare implements Serializable {

	private String type;

	private String appkey;

	private String secret;

	private String redirect;

	public void setType(String type) {
		this.type = type;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

}
