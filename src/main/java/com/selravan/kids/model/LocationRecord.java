/*
 * Serializable holder for one record's device id and name, start and end time strings, location
 * and address text, numeric readings such as speed, steps, heart rate and battery, a note, and
 * media URLs.
 */
package com.selravan.kids.model;

import java.io.Serializable;

/**
 * 位置记录
 * 
 * 
 */
public class LocationRecord implements Serializable {
	/**
	 * Fixed explicitly so serialized records stay readable after the class changes; altering it
	 * makes Java reject streams written with the old value.
	 */
	private static final long serialVersionUID = 7270696921478562135L;
	/**
	 * Unset int fields read as 0 and unset strings as null; no defaults are assigned.
	 */
	int type;
	String deviceId;
	String deviceName;
	String startTime;
	String endTime;
	/**
	 * distance has a setter but no getter, so outside this package it can only be written.
	 */
	int distance;
	String location;
	String address;
	int speed;
	int steps;
	int heartRate;
	int battery;
	/**
	 * Public, so these URL fields can be set directly as well as through their setters.
	 */
	public String photoUrl;
	public String voiceUrl;
	public String videoUrl;
	public String coverUrl;
	public String shareUrl;
	String photo;
	String note;

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getNote() {
		return note;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getLocation() {
		return location;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

}
