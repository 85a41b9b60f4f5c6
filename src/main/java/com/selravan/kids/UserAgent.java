/*
 * Carries a phone number set once in the constructor, plus one fixed channel constant shared by
 * all instances.
 */
package com.selravan.kids;

public class UserAgent
{
	public static final String channel = "橘子";
	public static final String app_channel = channel;

	private String phoneNumber;

	public UserAgent(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public String getChannel()
	{
		return channel;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}
}
