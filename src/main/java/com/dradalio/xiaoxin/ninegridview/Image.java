/*
 * Immutable nine-grid image entry: a URL and the original pixel size, with no setters, so width
 * and height are fixed at construction.
 */
package com.dradalio.xiaoxin.ninegridview;

import java.io.Serializable;

/**
 * 九宫格里的一张图：地址和原图宽高(不知道时为 0)。
 */
public class Image implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private int width;
	private int height;

	public Image(String url, int width, int height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
