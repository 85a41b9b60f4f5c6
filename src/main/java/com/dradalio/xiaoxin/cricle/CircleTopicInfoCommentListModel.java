/*
 * Serializable container for topic comments: a single comment in data and a list in arrayData,
 * both non-null from construction.
 */
package com.dradalio.xiaoxin.cricle;

import java.io.Serializable;
import java.util.ArrayList;

public class CircleTopicInfoCommentListModel implements Serializable{
	private static final long serialVersionUID = 2175486196619249930L;
	public CircleTopicInfoCommentModel data=new CircleTopicInfoCommentModel();
	public ArrayList<CircleTopicInfoCommentModel> arrayData=new ArrayList<CircleTopicInfoCommentModel>();
}
