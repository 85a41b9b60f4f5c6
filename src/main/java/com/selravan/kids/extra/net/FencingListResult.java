package com.selravan.kids.extra.net;

/**
 * 安全区域列表的一项。fencingtype 1 为圆形，fencingdesc 为 "纬度*1E6,经度*1E6,半径(米)"；
 * 其余为矩形，fencingdesc 为各角点。notice 1 进入提醒，2 离开提醒，3 都提醒。
 * 后面几个字段由界面根据 fencingdesc 和反地理编码填写，服务器不发送。
 */
public class FencingListResult {
	public int fencingtype;
	public String fencingdesc;
	public String fencingid;
	public String fencingname;
	public int notice;
	public String relationId;

	public transient double centerLat;
	public transient double centerLng;
	public transient int radius;
	public transient int width;
	public transient int height;
	public transient String address;
}
