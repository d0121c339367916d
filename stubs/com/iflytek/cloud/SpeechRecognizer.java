package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK's SpeechRecognizer. It recognises nothing itself: hear and
 * fail hand the listener of the last startListening call a result or an error, on the calling
 * thread.
 */
public class SpeechRecognizer {
	private static RecognizerListener listener;

	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener l) {
		listener = l;
		return 0;
	}

	/** Ends listening: the last listener hears nothing more. */
	public boolean destroy() {
		listener = null;
		return true;
	}

	/** Hands the listener resultJson as the last result; null hands it a null result. */
	public static void hear(String resultJson) {
		listener.onResult(resultJson == null ? null : new RecognizerResult(resultJson), true);
	}

	public static void fail(int code) {
		listener.onError(new SpeechError(code));
	}
}
