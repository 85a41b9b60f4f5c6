/*
 * Serializable record holding the fields of a circle (group) or a topic, mostly as strings that
 * start empty rather than null. Lists of these travel inside a Bundle to the search result screen,
 * so every field and element must stay serializable.
 */
package com.dradalio.xiaoxin.cricle;

import java.io.Serializable;

public class CircleAndTopicModel implements Serializable {
	/**
	 * A fixed id lets a serialized instance, such as one placed in a Bundle, be read back by the
	 * same build of this class.
	 */
	private static final long serialVersionUID = -952751140211595034L;
	public String hotNum="";
	public String img="";
	public String id="";
	public String isLove="";
	public String groupName = "";
	public String groupDesc= "";
	public String groupKey= "";
	public String groupPic= "";
	public String groupFlag= "";
	public String createTime= "";
	public String creator= "";
	public String groupNum = "";
	public String groupArea = "";
	public String status = "";
	public String publisher = "";
	public String topicName = "";
	public String topicDesc = "";
	public String topicFlag = "";
	public String reportNum = "";
	public String responseNum = "";
	public String praiseNum = "";
	public String shareNum = "";
	public String url = "";
	public String topicPic = "";
	public String slat = "";
	public String slng = "";
	public String groupID = "";
	public String topicID = "";
	public String commentID = "";
	public String userID = "";
	public boolean isCreate = false;
	public boolean create = false;
}
