/*
 * Holds an image's width w and height h, set in the constructor and changeable through setters.
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * 图片宽高 (socket size{w,h})
 * @ClassName: ImageSize
 */
public class ImageSize implements Serializable {

	private int w;

	private int h;

	public ImageSize(int w, int h) {
		this.w = w;
		this.h = h;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

}
