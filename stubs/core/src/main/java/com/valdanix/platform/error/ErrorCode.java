package com.valdanix.platform.error;

/**
 * Stand-in for the maker's platform error codes (stubs/core); a message holds one %s for the cause.
 */
public enum ErrorCode {
	API_ERROR(5001, "api call failed: %s");

	private final int code;
	private final String message;

	ErrorCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
