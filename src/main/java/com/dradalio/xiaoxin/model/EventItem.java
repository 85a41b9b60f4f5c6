/*
 * Event entry for the old class-time page that reuses every ClazzTime field; the copy constructor
 * takes each field from an existing ClazzTime so that entry can be shown as an EventItem.
 */
package com.dradalio.xiaoxin.model;

/**
 * 旧班级时光页面的一条动态: 与 ClazzTime 相同的字段(commentNum、favouriteNum 为字符串, isFavourite "1" 为已赞)。
 */
public class EventItem extends ClazzTime {
	private static final long serialVersionUID = 6514094218830937562L;

	public EventItem() {
	}

	public EventItem(ClazzTime t) {
		avatar = t.avatar;
		commentNum = t.commentNum;
		className = t.className;
		createTime = t.createTime;
		eventInfo = t.eventInfo;
		fullName = t.fullName;
		deleteTime = t.deleteTime;
		classId = t.classId;
		eventImage = t.eventImage;
		isDelete = t.isDelete;
		userId = t.userId;
		favouriteNum = t.favouriteNum;
		eventId = t.eventId;
		isFavourite = t.isFavourite;
	}
}
