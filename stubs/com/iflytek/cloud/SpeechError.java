package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's SpeechError: holds an error code.
 */
public class SpeechError {
	private final int errorCode;

	public SpeechError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
