package com.garretix.tools;

import android.text.TextUtils;

import com.garretix.entity.SysConfig;

/**
 * 协议链接: the terms and privacy pages named in sys/config (urls.terms, urls.privacy).
 */
public class UrlTools {

	/** Shown while sys/config has not answered yet. */
	private static final String BLANK = "about:blank";

	public static String getUrlTerms() {
		SysConfig config = getConfig();
		if (config != null && !TextUtils.isEmpty(config.getTerms())) {
			return config.getTerms();
		}
		return BLANK;
	}

	public static String getUrlPrivacy() {
		SysConfig config = getConfig();
		if (config != null && !TextUtils.isEmpty(config.getPrivacy())) {
			return config.getPrivacy();
		}
		return BLANK;
	}

	private static SysConfig getConfig() {
		if (SysConfigTool.sysConfig != null) {
			return SysConfigTool.sysConfig;
		}
		return (SysConfig) SysConfigTool.getSysConfig();
	}
}
