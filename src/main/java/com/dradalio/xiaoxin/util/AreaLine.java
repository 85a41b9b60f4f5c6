/*
 * Tests whether a map coordinate lies inside a polygon. It first checks the polygon's bounding
 * box, then casts a ray from the point toward lower latitude and counts edge crossings with the
 * private edge test; an odd count means inside.
 */
package com.dradalio.xiaoxin.util;

import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

/*
 * 判定点是否在多边形内的静态方法，以及获取多边形外接矩形的静态方法。
 */
public class AreaLine {
	// 判断点是否在多边形内：1 在内，0 在边界上，-1 在外
	public static int isPointInPolygon(LatLng pos, LatLng[] posArray) {
		// posArray must hold at least one point. The four bounds are the minimum and maximum
		// latitude (L, R) and the minimum and maximum longitude (U, D).
		double maxL = posArray[0].latitude;
		double maxR = posArray[0].latitude;
		double maxU = posArray[0].longitude;
		double maxD = posArray[0].longitude;
		for (int i = 1; i < posArray.length; i++) {
			if (posArray[i].latitude < maxL) {
				maxL = posArray[i].latitude;
			}
			if (posArray[i].latitude > maxR) {
				maxR = posArray[i].latitude;
			}
			if (posArray[i].longitude < maxU) {
				maxU = posArray[i].longitude;
			}
			if (posArray[i].longitude > maxD) {
				maxD = posArray[i].longitude;
			}
		}
		int num = 0;
		double posX = pos.latitude;
		double posY = pos.longitude;
		// A point outside the bounding box returns -1 without any edge tests.
		if (maxL <= posX && maxR >= posX && maxU <= posY && maxD >= posY) {
			for (int i = 0; i < posArray.length; i++) {
				int count = 0;
				if (i == posArray.length - 1)
					count = isIntersersectant(pos, posArray[i], posArray[0]);
				else
					count = isIntersersectant(pos, posArray[i], posArray[i + 1]);
				// A 0 from any edge means the point lies on that edge, so the whole result is 0 at
				// once.
				if (count == 0)
					return 0;
				if (count == 1)
					num++;
			}
			if (num % 2 == 0)
				return -1;
			else
				return 1;
		} else
			return -1;
	}

	// 内含判断边界,边界上也算是包含
	private static int isIntersersectant(LatLng posPoint, LatLng posLine1, LatLng posLine2) {
		double lineL = 0;
		double lineR = 0;
		double lineU = 0;
		double lineD = 0;
		if (posLine1.latitude > posLine2.latitude) {
			lineL = posLine2.latitude;
			lineR = posLine1.latitude;
		} else {
			lineL = posLine1.latitude;
			lineR = posLine2.latitude;
		}
		if (posLine1.longitude > posLine2.longitude) {
			lineU = posLine2.longitude;
			lineD = posLine1.longitude;
		} else {
			lineU = posLine1.longitude;
			lineD = posLine2.longitude;
		}
		// An edge can only be crossed when its longitude span covers the point and its lowest
		// latitude is at or below the point's latitude.
		if (posPoint.longitude < lineU || posPoint.longitude > lineD || posPoint.latitude < lineL)
			return -1;
		else {
			if (lineU == lineD)// 直线跟X轴平行
			{
				if (posPoint.latitude > lineL && posPoint.latitude < lineR)
					return 0;
				else
					return -1;
			} else {
				// Latitude of the edge at the point's longitude. For the square
				// (0,0),(0,2),(2,2),(2,0) and the point (1,1), only the first edge gives 0 < 1 and
				// counts, so the total is 1, which is odd, and the point is inside.
				double lineStraightX = posLine1.latitude
						+ (posPoint.longitude - posLine1.longitude)
								* (posLine2.latitude - posLine1.latitude)
								/ (posLine2.longitude - posLine1.longitude);
				if (lineStraightX == posPoint.latitude)
					return 0;// 直线在边界上
				else if (lineStraightX > posPoint.latitude)
					return -1;
				else if (lineD == posPoint.longitude)
					return -1;
				else
					return 1;
			}
		}
	}

	/**
	 * Bounding rectangle with latitudes as left and right and longitudes as top and bottom, each
	 * cast to int.
	 */
	private static Rect getMaxRect(LatLng[] posArray) {
		double maxL = (int) posArray[0].latitude;
		double maxR = (int) posArray[0].latitude;
		double maxU = (int) posArray[0].longitude;
		double maxD = (int) posArray[0].longitude;
		for (int i = 1; i < posArray.length; i++) {
			if (posArray[i].latitude < maxL) {
				maxL = posArray[i].latitude;
			}
			if (posArray[i].latitude > maxR) {
				maxR = posArray[i].latitude;
			}
			if (posArray[i].longitude < maxU) {
				maxU = posArray[i].longitude;
			}
			if (posArray[i].longitude > maxD) {
				maxD = posArray[i].longitude;
			}
		}
		return new Rect((int) maxL, (int) maxU, (int) maxR, (int) maxD);
	}

}
