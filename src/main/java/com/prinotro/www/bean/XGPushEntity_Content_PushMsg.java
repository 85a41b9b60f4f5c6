/*
 * Holds one push message with every field kept as a string and turns it into display text chosen
 * by its type code. The text is in Chinese when the default locale language is "zh" and in English
 * for any other language. getContent also caches the text in formatContent, except for type "4",
 * which reads formatContent as its body.
 */
package com.prinotro.www.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.Locale;

public class XGPushEntity_Content_PushMsg implements Serializable {
	/**
	 * Same value as the serialVersionUID in DianZiWeiLanEntity.
	 */
	private static final long serialVersionUID = 3039468490473550773L;
	private int dbrecord_index = -1;
	private String title = "";
	private String watchId = "";
	private String msg = "";
	private String time = "";
	private String type = "";
	private String phone = "";
	private String longitude = "";
	private String latitude = "";
	private String gpsQuality = "";
	private String rs = "";
	private String mcc = "";
	private String mnc = "";
	private String lac = "";
	private String cellID = "";
	private String calcTime = "";
	private String directionOffSet = "";
	private String directionSpeed = "";
	private String wlName = "";
	/**
	 * For type "4", formatContent is an input set by the caller; for other types it receives
	 * getContent's result.
	 */
	private String formatContent = "";
	
	private String wifiMark = "";// the mark of the wifi

	public int getDbrecord_index() {
		return dbrecord_index;
	}

	public void setDbrecord_index(int dbrecord_index) {
		this.dbrecord_index = dbrecord_index;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWatchId() {
		return watchId;
	}

	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getGpsQuality() {
		return gpsQuality;
	}

	public void setGpsQuality(String gpsQuality) {
		this.gpsQuality = gpsQuality;
	}

	public String getRs() {
		return rs;
	}

	public void setRs(String rs) {
		this.rs = rs;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public String getLac() {
		return lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
	}

	public String getCellID() {
		return cellID;
	}

	public void setCellID(String cellID) {
		this.cellID = cellID;
	}

	public String getCalcTime() {
		return calcTime;
	}

	public void setCalcTime(String calcTime) {
		this.calcTime = calcTime;
	}

	public String getDirectionOffSet() {
		return directionOffSet;
	}

	public void setDirectionOffSet(String directionOffSet) {
		this.directionOffSet = directionOffSet;
	}

	public String getDirectionSpeed() {
		return directionSpeed;
	}

	public void setDirectionSpeed(String directionSpeed) {
		this.directionSpeed = directionSpeed;
	}

	public String getWlName() {
		return wlName;
	}

	public void setWlName(String wlName) {
		this.wlName = wlName;
	}
	
	public String getWifiMark() {
		return wifiMark;
	}
	public void setWifiMark(String wifiMark) {
		this.wifiMark = wifiMark;
	}

	public void setFormatContent(String formatContent){
		this.formatContent = formatContent;
	}
	
	public String getFormatContent(){
		return formatContent;
	}
	
	/**
	 * Builds the display text for the message type and, except for type "4", also stores it in formatContent. An
	 * unrecognised type returns and stores an empty string. type must not be null, since
	 * compareTo(null) throws NullPointerException.
	 */
	public String getContent() {
		String info = "";
		// getLanguage returns only the language code, so "zh_CN" and "zh_TW" both select Chinese,
		// and "en", "fr" or any other code selects the English branch.
		String locale = Locale.getDefault().getLanguage();
		// Logs the locale on every call.
		Log.d("jdoe_dev", "locale = "+locale);
		if(locale.equals("zh")){
		// compareTo returns 0 only for equal strings. Type "3" sits in its own if, but no branch
		// of the chain below matches "3", so its text is kept.
		if("3".compareTo(getType())==0){
			info =getWatchId()+" 电量过低，请及时充电！"+"("+getTime()+")";
		}
		
		if("4".compareTo(getType())==0){
			// Type "4" reads formatContent as the notice body, so it is not overwritten below.
			info ="系统通知  时间："+getTime()+"\r\n标题: "+getTitle()+"\r\n内容: "+getFormatContent();
		}else if("5".compareTo(getType())==0){
			info =getWatchId()+"进入了围栏  "+getWlName()+"("+getTime()+")";
			
		}else if("6".compareTo(getType())==0){
			info =getWatchId()+"离开了围栏  "+getWlName()+"("+getTime()+")";
			
		}else if("8".compareTo(getType())==0){
			info =getWatchId()+"进入了 "+getWifiMark()+"("+getTime()+")";
			
		}else if("9".compareTo(getType())==0){
			info =getWatchId()+"离开了  "+getWifiMark()+"("+getTime()+")";
			
		}else if("0".compareTo(getType())==0){
			// Type "0" builds three lines, each ending in \r\n: the time received, the sender's
			// number and the message body.
			info =getWatchId()+" 在"+getTime()+"收到一条短消息\r\n";
			info +="短信发送号码:"+getPhone()+"\r\n";
			info +="短信内容:"+getMsg()+"\r\n";
		}else if("1".compareTo(getType())==0){
			info =getWatchId()+" 在"+getTime()+"紧急拨打了电话\r\n";
			info +="电话号码:"+getPhone()+"\r\n";
			// Only msg "1" selects the connected text; any other value, including the empty
			// default, selects the not-connected text.
			if("1".compareTo(getMsg())==0){
				info +="已接通";
			}else{
				info +="未接通";
			}
		}
		}else{//English

			// The English branch keeps the same type codes and the same order as the Chinese
			// branch.
			if("3".compareTo(getType())==0){
				info =getWatchId()+" The power is too low, please charge!"+"("+getTime()+")";
			}
			
			if("4".compareTo(getType())==0){
				info ="The system notification  time："+getTime()+"\r\ntitle: "+getTitle()+"\r\ncontent: "+getFormatContent();
			}else if("5".compareTo(getType())==0){
				// No space is added after the watch id, so watch "W1", fence "Home" and time
				// "10:00" give "W1enter the fence  Home(10:00)".
				info =getWatchId()+"enter the fence  "+getWlName()+"("+getTime()+")";
				
			}else if("6".compareTo(getType())==0){
				info =getWatchId()+"exit the fence  "+getWlName()+"("+getTime()+")";
				
			}else if("8".compareTo(getType())==0){
				info =getWatchId()+"has entered into "+getWifiMark()+"("+getTime()+")";
				
			}else if("9".compareTo(getType())==0){
				info =getWatchId()+"has exited from  "+getWifiMark()+"("+getTime()+")";
				
			}else if("0".compareTo(getType())==0){
				// For watch "W1" and time "10:00", the first line reads "W1 at10:00receive a
				// message".
				info =getWatchId()+" at"+getTime()+"receive a message\r\n";
				info +="message from:"+getPhone()+"\r\n";
				info +="message content:"+getMsg()+"\r\n";
			}else if("1".compareTo(getType())==0){
				info =getWatchId()+" at"+getTime()+"Emergency call\r\n";
				info +="Phone number:"+getPhone()+"\r\n";
				// As in the Chinese branch, only msg "1" gives "received".
				if("1".compareTo(getMsg())==0){
					info +="received";
				}else{
					info +="not received";
				}
			}
		}
		// Every call except for type "4" replaces formatContent, whatever was set through setFormatContent.
		if("4".compareTo(getType())!=0){
			formatContent = info;
		}
		return info;
	}
}
