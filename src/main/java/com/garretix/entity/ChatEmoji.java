/*
 * Pairs an int id with the String character for one emoji, through plain getters and setters.
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * 表情: id 为图片资源id, character 为文字表示
 * @ClassName: ChatEmoji
 */
public class ChatEmoji implements Serializable {

	private int id;

	private String character;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

}
