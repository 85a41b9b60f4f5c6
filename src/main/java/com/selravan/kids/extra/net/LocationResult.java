/*
 * Latest position of a terminal, in a form that can travel through a Parcel. The parcel
 * constructor must read the fields in exactly the order writeToParcel writes them. latlng follows
 * a 1/0 presence flag, so a null latlng comes back as null.
 */
package com.selravan.kids.extra.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * 最新位置。baidulat/baidulng 为度*1E6，datetime 为定位时间、curdatetime 为最近一次上报时间
 * (yyyyMMddHHmmss)，positiontype 1 GPS、2 基站、3 WIFI。latlng 由地图控制器填写。
 */
public class LocationResult implements Parcelable {
	public String terminalid;
	public int baidulat;
	public int baidulng;
	public String datetime;
	public String curdatetime;
	public String address;
	public int battery;
	public int positiontype;
	/**
	 * Marking this transient only excludes it from Gson; it is still written to the parcel.
	 */
	public transient LatLng latlng;

	public LocationResult() {
	}

	protected LocationResult(Parcel in) {
		terminalid = in.readString();
		baidulat = in.readInt();
		baidulng = in.readInt();
		datetime = in.readString();
		curdatetime = in.readString();
		address = in.readString();
		battery = in.readInt();
		positiontype = in.readInt();
		// Reads the flag written below; two doubles follow only when it is 1.
		if (in.readInt() == 1) {
			latlng = new LatLng(in.readDouble(), in.readDouble());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(terminalid);
		dest.writeInt(baidulat);
		dest.writeInt(baidulng);
		dest.writeString(datetime);
		dest.writeString(curdatetime);
		dest.writeString(address);
		dest.writeInt(battery);
		dest.writeInt(positiontype);
		// Without this flag, the reader could not tell whether coordinates follow.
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

	public static final Creator<LocationResult> CREATOR = new Creator<LocationResult>() {
		@Override
		public LocationResult createFromParcel(Parcel in) {
			return new LocationResult(in);
		}

		@Override
		public LocationResult[] newArray(int size) {
			return new LocationResult[size];
		}
	};
}
