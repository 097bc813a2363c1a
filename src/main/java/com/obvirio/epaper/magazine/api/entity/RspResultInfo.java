/*
 * Adds code, info and a success flag to BaseApiInfo; info can be set but not read back.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * Result of an rsp answer: code ("000000" is ok) and info.
 */
public class RspResultInfo extends BaseApiInfo {
	String code;

	String info;

	/**
	 * Stored on its own, not derived from code, so setCode alone leaves it unchanged, false by
	 * default.
	 */
	boolean isSuccess;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
}
