/*
 * Sorts Function items by value, largest first; any exception while comparing, such as a null
 * value, counts as equal.
 */
package com.dradalio.xiaoxin.util;

import com.dradalio.xiaoxin.model.Function;

import java.util.Comparator;

public class FunctionComparator implements Comparator<Function> {

	@Override
	public int compare(Function o1, Function o2) {
		int ret=0;
		try {
			ret=o2.value.compareTo(o1.value);
		} catch (Exception e) {
		}
		return ret;
	}

}
