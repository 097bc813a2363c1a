/*
 * Adds eight user fields to ResponseResultInfo, each with a setter and no getter.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * User data a login answer carries.
 */
public class LoginResultInfo extends ResponseResultInfo {
	/**
	 * Every field is a plain String stored as given; the setters do no checking, so null or empty
	 * values pass through, and numeric-looking values such as member_level need parsing before any
	 * comparison.
	 */
	String user_id;

	String uc_id;

	String user_mobile;

	String user_province;

	String tone_open;

	String member_level;

	String user_name;

	String user_password;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUc_id(String uc_id) {
		this.uc_id = uc_id;
	}

	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}

	public void setUser_province(String user_province) {
		this.user_province = user_province;
	}

	public void setTone_open(String tone_open) {
		this.tone_open = tone_open;
	}

	public void setMember_level(String member_level) {
		this.member_level = member_level;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}
}
