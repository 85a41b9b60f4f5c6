/*
 * Serializable points-history row, filled field by field by PointTotalCallback from each list
 * entry.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 积分明细的一条: 获得积分的事由、分值和时间。
 */
public class PointItem implements Serializable {
	private static final long serialVersionUID = 4385529317466203514L;

	public String typeName = "";
	public String score = "";
	public String createTime = "";
}
