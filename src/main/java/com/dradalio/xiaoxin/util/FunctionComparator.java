package com.dradalio.xiaoxin.util;

import com.dradalio.xiaoxin.model.Function;

import java.util.Comparator;

public class FunctionComparator implements Comparator<Function> {

	@Override
	public int compare(Function o1, Function o2) {
		int ret=0;
		try {
			String ignoreCase1 = o1.value;
			String ignoreCase2 = o2.value;
			ret=ignoreCase2.compareTo(ignoreCase1);
		} catch (Exception e) {
		}
		return ret;
	}

}
