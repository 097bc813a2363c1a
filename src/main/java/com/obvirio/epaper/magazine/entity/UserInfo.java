/*
 * Holds a user's account data as plain strings: ids, name, password, membership level, province,
 * mobile number and a switch flag. Only the password has a default, so the other getters return
 * null until they are set.
 */
package com.obvirio.epaper.magazine.entity;

/**
 * 用户信息类
 */
public class UserInfo extends Cache {
	private static final long serialVersionUID = 1L;
	private String user_id;// 用户id
	private String uc_id;// 唯一标识

	private String user_name;// 用户名
	/**
	 * Starts as an empty string, so getUser_password never returns null unless null is set
	 * explicitly.
	 */
	private String user_password = "";
	private String member_level;// 会员等级
	private String user_province;// 用户所在省份
	private String user_mobile;// 用户手机号
	/**
	 * Kept as a string; its allowed values are not checked here.
	 */
	private String tone_open;// 开关标示

	public String getMember_level() {
		return member_level;
	}

	public String getTone_open() {
		return tone_open;
	}

	public String getUc_id() {
		return uc_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_password() {
		return user_password;
	}

	public String getUser_province() {
		return user_province;
	}

	public void setMember_level(String member_level) {
		this.member_level = member_level;
	}

	public void setTone_open(String tone_open) {
		this.tone_open = tone_open;
	}

	public void setUc_id(String uc_id) {
		this.uc_id = uc_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}

	public void setUser_province(String user_province) {
		this.user_province = user_province;
	}
}
