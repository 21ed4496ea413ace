/*
 * Turns a fastjson object into a GroupMessage by filling fields inherited from IMessageData, with
 * a nested user and content.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * @ClassName: GroupMessage
 */
public class GroupMessage extends IMessageData implements Serializable {

	/**
	 * Returns null for null input. Missing numeric keys read as 0, so a message without "type" is
	 * parsed as text.
	 */
	public static GroupMessage json2GropMessage(JSONObject gmJs) {
		if (gmJs == null)
			return null;
		GroupMessage gropMessage = new GroupMessage();
		String msgid = gmJs.getString("msgid");
		String grpid = gmJs.getString("grpid");
		JSONObject userJs = gmJs.getJSONObject("tinyuser");
		if (userJs != null && !userJs.isEmpty()) {
			User tinyuser = User.json2User(userJs);
			gropMessage.setUser(tinyuser);
		}
		long created = gmJs.getLongValue("created");
		int msgType = gmJs.getIntValue("type");
		JSONObject contentJs = gmJs.getJSONObject("content");
		if (contentJs != null && !contentJs.isEmpty()) {
			IMessageContent imContent = new IMessageContent();
			if (msgType == 0) {// text
				String textMsg = contentJs.getString("text");
				imContent.setTextmessage(textMsg);
				imContent.setText(textMsg);
			} else if (msgType == 1) {// image
				String image = contentJs.getString("image");
				imContent.setImage(image);
				JSONObject sizeJs = contentJs.getJSONObject("size");
				if (sizeJs != null && !sizeJs.isEmpty()) {
					ImageSize size = new ImageSize(sizeJs.getIntValue("w"), sizeJs.getIntValue("h"));
					imContent.setSize(size);
				} else {
					// A missing or empty size object gives a 0 by 0 ImageSize rather than leaving
					// the size null.
					imContent.setSize(new ImageSize(0, 0));
				}
			} else if (msgType == 2) {
				int type = contentJs.getIntValue("type");
				imContent.setType(type);
			}
			gropMessage.setContent(imContent);
		}
		gropMessage.setMsgid(msgid);
		gropMessage.setGrpid(grpid);
		gropMessage.setType(msgType);
		gropMessage.setCreated(created);
		return gropMessage;
	}

}
