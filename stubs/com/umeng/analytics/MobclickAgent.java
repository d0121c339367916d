package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the usage-analytics SDK, which this build can't have: the app reports each
 * activity's resume and pause to it, and the stand-in records nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
