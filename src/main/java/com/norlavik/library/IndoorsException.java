package com.norlavik.library;

/**
 * Error reported by the SDK. It is Serializable, so the service can send it to clients in a
 * Bundle.
 */
public class IndoorsException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ErrorCode errorCode;

	public IndoorsException(String message) {
		super(message);
		this.errorCode = null;
	}

	public IndoorsException(ErrorCode errorCode) {
		super(errorCode.getErrorMessage());
		this.errorCode = errorCode;
	}

	/**
	 * Null when the exception was made from a plain message.
	 */
	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
