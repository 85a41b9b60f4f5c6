package com.baidu.mapapi.search.route;

import java.util.List;

/**
 * Stand-in for the Baidu route SDK's driving request: start, end and the nodes to pass by.
 */
public class DrivingRoutePlanOption {

	PlanNode from;
	PlanNode to;
	List<PlanNode> passBy;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	public DrivingRoutePlanOption passBy(List<PlanNode> passBy) {
		this.passBy = passBy;
		return this;
	}
}
