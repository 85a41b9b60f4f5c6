/*
 * Serializable holder of four strings: photo, video URL, teacher and title.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Video implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;
	public String photo;
	public String videourl;
	public String teacher;
	public String title;
}
