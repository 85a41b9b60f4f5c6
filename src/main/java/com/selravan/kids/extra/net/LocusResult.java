/*
 * Track point that can travel through a Parcel, read back in the same field order it is written.
 * pre and next are never written to the parcel, so a copy read back is a lone point outside the
 * list. latlng is written after a 1/0 flag.
 */
package com.selravan.kids.extra.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * 轨迹上的一点，字段同 LocationResult，时间为 dateTime(yyyyMMddHHmmss)；isFirst 标记当段第一个点。
 * pre/next/latlng 由地图控制器串成双向链表时填写，不参与解析和打包。
 */
public class LocusResult implements Parcelable {
	public String terminalid;
	public int baidulat;
	public int baidulng;
	public String dateTime;
	public String address;
	public int battery;
	public int positiontype;
	public boolean isFirst;
	/**
	 * The links are transient, so Gson neither reads nor writes them, which also keeps it from
	 * following the cycle between pre and next.
	 */
	public transient LocusResult pre;
	public transient LocusResult next;
	public transient LatLng latlng;

	public LocusResult() {
	}

	protected LocusResult(Parcel in) {
		terminalid = in.readString();
		baidulat = in.readInt();
		baidulng = in.readInt();
		dateTime = in.readString();
		address = in.readString();
		battery = in.readInt();
		positiontype = in.readInt();
		// isFirst travels as an int, with 1 meaning true.
		isFirst = in.readInt() == 1;
		if (in.readInt() == 1) {
			latlng = new LatLng(in.readDouble(), in.readDouble());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(terminalid);
		dest.writeInt(baidulat);
		dest.writeInt(baidulng);
		dest.writeString(dateTime);
		dest.writeString(address);
		dest.writeInt(battery);
		dest.writeInt(positiontype);
		// This must stay before the latlng flag, to match the read order in the constructor.
		dest.writeInt(isFirst ? 1 : 0);
		dest.writeInt(latlng == null ? 0 : 1);
		if (latlng != null) {
			dest.writeDouble(latlng.latitude);
			dest.writeDouble(latlng.longitude);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<LocusResult> CREATOR = new Creator<LocusResult>() {
		@Override
		public LocusResult createFromParcel(Parcel in) {
			return new LocusResult(in);
		}

		@Override
		public LocusResult[] newArray(int size) {
			return new LocusResult[size];
		}
	};
}
