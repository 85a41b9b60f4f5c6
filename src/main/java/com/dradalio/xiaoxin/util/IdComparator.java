/*
 * Sorts Msg items by id as integers, so "9" comes before "10"; a non-numeric id throws
 * NumberFormatException.
 */
package com.dradalio.xiaoxin.util;

import com.dradalio.xiaoxin.model.Msg;

import java.util.Comparator;

public class IdComparator implements Comparator<Msg> {

	@Override
	public int compare(Msg o1, Msg o2) {
		int p1 = Integer.parseInt(o1.id);
		int p2 = Integer.parseInt(o2.id);
		return p1 < p2 ? -1 : (p1 == p2 ? 0 : 1);
	}

}
