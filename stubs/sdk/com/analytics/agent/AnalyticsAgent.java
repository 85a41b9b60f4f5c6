package com.analytics.agent;

import android.content.Context;

/**
 * Stand-in for an analytics agent's page and session calls: records nothing.
 */
public class AnalyticsAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
