/*
 * Serializable record for a friend or nearby person; coordinates and distance are kept as strings,
 * all defaulting to "" rather than null.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 好友或附近的人: 头像、名字和位置。
 */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;

	public String userId = "";
	public String fullName = "";
	public String userName = "";
	public String userImageUrl = "";
	public String tutorInfo = "";
	public String latitude = "";
	public String longitude = "";
	// 与本机的距离, 由 PeopleNearActivity 计算
	public String distance = "";
}
