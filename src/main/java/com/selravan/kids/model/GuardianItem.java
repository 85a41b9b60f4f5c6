package com.selravan.kids.model;

import java.util.ArrayList;

/**
 * 监护人模型
 * 
 * 
 */
public class GuardianItem {
	String name;
	String phone;
	String id;
	boolean authorized;
	boolean enabled;
	ArrayList<GuardianTag> tags;
	GuardianExtra extra;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the authorized
	 */
	public boolean isAuthorized() {
		return authorized;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return the tags
	 */
	public ArrayList<GuardianTag> getTags() {
		return tags;
	}

	/**
	 * @return the extra
	 */
	public GuardianExtra getExtra() {
		return extra;
	}

}
