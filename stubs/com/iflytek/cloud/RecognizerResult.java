package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's RecognizerResult: holds the result JSON.
 */
public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
