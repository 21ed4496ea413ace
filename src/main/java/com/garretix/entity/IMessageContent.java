package com.garretix.entity;

import java.io.Serializable;

/**
 * 聊天消息内容; getter 名即 socket content 的键
 * textmessage: 私聊加密文字 (RC4 Base64); text: 群聊明文; image/size: 图片
 * @ClassName: IMessageContent
 */
public class IMessageContent implements Serializable {

	private String textmessage;

	private String text;

	// 图片id
	private String image;

	private ImageSize size;

	// 群通知: 1 加入, 0 退出
	private int type;

	public String getTextmessage() {
		return textmessage;
	}

	public void setTextmessage(String textmessage) {
		this.textmessage = textmessage;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public ImageSize getSize() {
		return size;
	}

	public void setSize(ImageSize size) {
		this.size = size;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
