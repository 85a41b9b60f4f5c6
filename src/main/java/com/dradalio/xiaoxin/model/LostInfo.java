/*
 * Holds twenty String fields, all defaulting to empty, so unset values read as empty rather than
 * null; Clue carries the same names without defaults.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class LostInfo implements Serializable{
	private static final long serialVersionUID = 3576115534759312099L;
	
	public String address="";
	
	public String areaId="";
	public String childAge="";
	public String childName="";
	public String childSex="";
	public String cityId="";
	// 推图片的标记
	public String code="";
	public String contacts="";
	public String content="";
	public String createTime="";
	public String id="";
	/**
	 * Times are plain text; no format is enforced here.
	 */
	public String missingTime="";
	public String pId="";
	public String phone="";
	//  <pic>图片url</pic>
	public String picUrl="";
	public String provinceId="";
	public String status="";
	public String type="";
	public String updateTime="";
	public String userId="";

}
