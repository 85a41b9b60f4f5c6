package com.selravan.kids.model;

/**
 * phone and remark have getters but no setters, so set them through the public fields. city,
 * address, avatar and nickname have both. email has a getter only. Nothing is validated.
 */
public class ContactInfo {
	public String nickname;
	public String phone;
	public String avatar;
	public String email;
	public String city;
	public String address;
	public String remark;

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param avatar
	 *            the avatar to set
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param nickname
	 *            the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the avatar
	 */
	public String getAvatar() {
		return avatar;
	}

	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}
}
