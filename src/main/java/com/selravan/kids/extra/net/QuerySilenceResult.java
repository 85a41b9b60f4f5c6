/*
 * One quiet period that can travel through a Parcel; the constructor reads the five fields in the
 * order writeToParcel writes them.
 */
package com.selravan.kids.extra.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 静默时段。begintime/endtime 为 HH:mm，isopen 1 开启，week 按位表示星期(第0位星期日…第6位星期六，62 为周一至周五)
 */
public class QuerySilenceResult implements Parcelable {
	public String silenceid;
	public String begintime;
	public String endtime;
	public int isopen;
	/**
	 * For example, 65 sets bits 0 and 6, which means Sunday and Saturday.
	 */
	public int week;

	public QuerySilenceResult() {
	}

	protected QuerySilenceResult(Parcel in) {
		silenceid = in.readString();
		begintime = in.readString();
		endtime = in.readString();
		isopen = in.readInt();
		week = in.readInt();
	}

	/**
	 * Changing this order requires the same change in the constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(silenceid);
		dest.writeString(begintime);
		dest.writeString(endtime);
		dest.writeInt(isopen);
		dest.writeInt(week);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<QuerySilenceResult> CREATOR = new Creator<QuerySilenceResult>() {
		@Override
		public QuerySilenceResult createFromParcel(Parcel in) {
			return new QuerySilenceResult(in);
		}

		@Override
		public QuerySilenceResult[] newArray(int size) {
			return new QuerySilenceResult[size];
		}
	};
}
