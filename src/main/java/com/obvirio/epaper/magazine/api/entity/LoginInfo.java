/*
 * Read-only pair of login fields; with no setters, values reach the package-private fields
 * directly.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * Phone number and password a login request sends.
 */
public class LoginInfo {
	String phoneNum;

	String password;

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getPassword() {
		return password;
	}
}
