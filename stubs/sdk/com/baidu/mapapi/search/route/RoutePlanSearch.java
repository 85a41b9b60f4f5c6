package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu route planning service, with no road data: a driving route is the line
 * from the start through the pass-by nodes, in order, to the end. A node without a point makes the
 * result RESULT_NOT_FOUND. The answer goes to the listener on the main thread, after the call
 * returns, as the service's would.
 */
public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (destroyed || option == null) {
			return false;
		}
		final DrivingRouteResult result = new DrivingRouteResult();
		List<LatLng> points = new ArrayList<LatLng>();
		boolean complete = option.from != null && option.to != null && option.from.location != null
				&& option.to.location != null;
		if (complete) {
			points.add(option.from.location);
			if (option.passBy != null) {
				for (PlanNode node : option.passBy) {
					if (node == null || node.location == null) {
						complete = false;
						break;
					}
					points.add(node.location);
				}
			}
			points.add(option.to.location);
		}
		if (complete) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.routeLines = Collections.singletonList(new DrivingRouteLine(points));
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetRoutePlanResultListener l = listener;
				if (!destroyed && l != null) {
					l.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
