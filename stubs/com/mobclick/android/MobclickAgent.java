// Stand-in for the analytics agent, which can't be had here: each call is one line in Android's
// log under the tag MobclickAgent.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static final String TAG = "MobclickAgent";
	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}
	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}
	public static void onEvent(Context context, String event, String label) {
		Log.i(TAG, "onEvent " + event + " " + label);
	}
}
