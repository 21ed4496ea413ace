// Stand-in for Sina Weibo SDK Oauth2AccessToken: the app declares one but never signs in to Weibo.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0;
	}
}
