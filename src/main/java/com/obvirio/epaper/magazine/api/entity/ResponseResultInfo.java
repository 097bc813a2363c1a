/*
 * Minimal API result holding only a success flag and a numeric response code, which are false and
 * 0 until set.
 */
package com.obvirio.epaper.magazine.api.entity;

public class ResponseResultInfo extends BaseApiInfo {

	boolean isSuccess;
	private int response_code;

	public int getResponse_code() {
		return response_code;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setResponse_code(int response_code) {
		this.response_code = response_code;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

}
