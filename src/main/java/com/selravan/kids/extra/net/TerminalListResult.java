/*
 * One terminal in the 1004 list, made Parcelable so it can be put in an Intent or Bundle;
 * writeToParcel and the Parcel constructor must keep the same field order, or every later field is
 * read wrong.
 */
package com.selravan.kids.extra.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 1004 result 数组的一项。isowner 1 表示当前用户是管理员；msgCount 是本地统计的未读条数。
 */
public class TerminalListResult implements Parcelable {
	public String terminalid;
	public String userterminalid;
	public int isowner;
	/**
	 * transient has no effect on the Parcel path: msgCount is still written and read below.
	 */
	public transient int msgCount;

	public TerminalListResult() {
	}

	/**
	 * Reads in write order: two strings, then isowner, then msgCount.
	 */
	protected TerminalListResult(Parcel in) {
		terminalid = in.readString();
		userterminalid = in.readString();
		isowner = in.readInt();
		msgCount = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(terminalid);
		dest.writeString(userterminalid);
		dest.writeInt(isowner);
		dest.writeInt(msgCount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TerminalListResult> CREATOR = new Creator<TerminalListResult>() {
		@Override
		public TerminalListResult createFromParcel(Parcel in) {
			return new TerminalListResult(in);
		}

		@Override
		public TerminalListResult[] newArray(int size) {
			return new TerminalListResult[size];
		}
	};
}
