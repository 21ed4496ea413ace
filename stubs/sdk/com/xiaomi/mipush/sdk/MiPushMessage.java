// Stand-in for Xiaomi MiPush MiPushMessage: one pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
