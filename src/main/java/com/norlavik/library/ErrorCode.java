package com.norlavik.library;

/**
 * Known error causes, each with the message shown to the user.
 */
public enum ErrorCode {
	LOCATING_DEVICE_NOT_CALIBRATED("This device is not calibrated for indoor positioning yet.");

	private final String errorMessage;

	ErrorCode(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
