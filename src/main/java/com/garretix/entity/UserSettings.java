/*
 * Serializable holder for ten integer preference switches covering push notifications, sound,
 * anonymity, photo saving, stranger posts and the individual push categories. It has no parser, so
 * every switch starts at 0 until its setter is called.
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * @ClassName: UserSettings
 */
public class UserSettings implements Serializable {

	// 接收推送通知
	private int notify;
	// 声音推送
	private int sound;
	// 身份匿名
	private int conceal;
	// 显示照片编辑
	private int savephoto;
	// 陌生人动态
	private int stranger;
	// 点赞推送
	private int praise;
	// 评论推送
	private int comment;
	// 被关注推送
	private int follow;
	// 艾特我的
	private int atme;
	// 私信推送
	private int chat;

	/**
	 * Each getter returns the stored int unchanged; nothing here limits a value to 0 or 1.
	 */
	public int getNotify() {
		return notify;
	}

	public void setNotify(int notify) {
		this.notify = notify;
	}

	public int getSound() {
		return sound;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public int getConceal() {
		return conceal;
	}

	public void setConceal(int conceal) {
		this.conceal = conceal;
	}

	public int getSavephoto() {
		return savephoto;
	}

	public void setSavephoto(int savephoto) {
		this.savephoto = savephoto;
	}

	public int getStranger() {
		return stranger;
	}

	public void setStranger(int stranger) {
		this.stranger = stranger;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public int getAtme() {
		return atme;
	}

	public void setAtme(int atme) {
		this.atme = atme;
	}

	public int getChat() {
		return chat;
	}

	public void setChat(int chat) {
		this.chat = chat;
	}

}
