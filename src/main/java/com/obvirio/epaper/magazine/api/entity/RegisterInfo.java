/*
 * Four read-only register fields with getters only; values reach the package-private fields
 * directly, as no setters exist.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * Data a register request sends.
 */
public class RegisterInfo {
	String username;

	String phoneNum;

	String password;

	String verify;

	public String getUsername() {
		return username;
	}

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
