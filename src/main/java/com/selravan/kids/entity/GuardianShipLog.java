/*
 * Plain field holders for a pass record with a boolean result and a phone record with a log id.
 * Both records also carry imei and time strings.
 */
package com.selravan.kids.entity;

/**
 * 心跳返回中的关注记录
 */
public class GuardianShipLog {
	public static class GuardianShipLogResult {
		public static class AuthPass {
			public String imei;
			public String time;
			public boolean ispass;
		}

		public static class AuthPhone {
			public String imei;
			public String time;
			public String logid;
			public String phone;
		}
	}
}
