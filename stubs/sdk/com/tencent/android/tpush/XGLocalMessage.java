package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's local notification: keeps what is set on it.
 */
public class XGLocalMessage {

	int type;
	String title;
	String content;
	String date;
	String hour;
	String min;
	String activity;
	int actionType;
	int vibrate;
	int ring;

	/**
	 * Values can only be set here; the SDK class also offers getters.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setAction_type(int actionType) {
		this.actionType = actionType;
	}

	public void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}

	public void setRing(int ring) {
		this.ring = ring;
	}
}
