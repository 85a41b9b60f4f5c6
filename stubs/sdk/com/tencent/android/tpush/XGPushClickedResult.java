package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's notification click result: action type 0 = clicked, 2 = cleared.
 */
public class XGPushClickedResult {

	private final long actionType;
	private final String title;
	private final String content;
	private final String customContent;

	XGPushClickedResult(long actionType, String title, String content, String customContent) {
		this.actionType = actionType;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	/**
	 * The SDK class names 0 and 2 as constants; here they are bare numbers.
	 */
	public long getActionType() {
		return actionType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [actionType=" + actionType + ", title=" + title + ", content="
				+ content + ", customContent=" + customContent + "]";
	}
}
