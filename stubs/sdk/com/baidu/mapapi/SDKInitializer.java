package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer: the stand-in map needs no key check or engine, so
 * there is nothing to set up.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
