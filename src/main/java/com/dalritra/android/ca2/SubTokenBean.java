/*
 * Holder for a CA sub-token reply: the state code, an error message and the sub-token itself,
 * filled through setters; each field is null or zero until set.
 */
package com.dalritra.android.ca2;

/**
 * CA返回的子票据：状态码、出错时的说明与子票据。
 */
public class SubTokenBean {

	private int stateCode;
	private String errorMessage;
	private String subTokenCode;

	public int getStateCode() {
		return stateCode;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getSubTokenCode() {
		return subTokenCode;
	}

	public void setSubTokenCode(String subTokenCode) {
		this.subTokenCode = subTokenCode;
	}
}
