/*
 * Three read-only fields for a password reset; there are no setters, only getters.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * Data a reset password request sends.
 */
public class ResetPwInfo {
	String phoneNum;

	String password;

	String verify;

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getPassword() {
		return password;
	}

	public String getVerify() {
		return verify;
	}
}
