/*
 * Cache entry with a name key, a text content, a byte array content and a long creation value. The
 * two content fields are separate, and setting one leaves the other alone.
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * 通用键值缓存项 (general 表)
 * @ClassName: GeneralObj
 */
public class GeneralObj implements Serializable {

	private String name;

	private String content;

	private long created;

	private byte[] byteContent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public byte[] getByteContent() {
		return byteContent;
	}

	public void setByteContent(byte[] byteContent) {
		this.byteContent = byteContent;
	}

}
