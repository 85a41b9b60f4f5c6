package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's "notification shown" result.
 */
public class XGPushShowedResult {

	/**
	 * From XGPushManager, msgId is a per-process counter starting at 1; no push server assigns it.
	 */
	private final long msgId;
	private final String title;
	private final String content;
	private final int notificationActionType;
	private final String activity;

	XGPushShowedResult(long msgId, String title, String content, int notificationActionType,
			String activity) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.notificationActionType = notificationActionType;
		this.activity = activity;
	}

	public long getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getNotificationActionType() {
		return notificationActionType;
	}

	public String getActivity() {
		return activity;
	}

	@Override
	public String toString() {
		return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
				+ ", activity=" + activity + ", notificationActionType=" + notificationActionType + "]";
	}
}
