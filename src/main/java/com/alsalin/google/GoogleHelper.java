/*
 * Writes a single info line under the tag GoogleHelper and does nothing else.
 */
package com.alsalin.google;

import android.util.Log;

public class GoogleHelper {
	// 此版本不发送订单，登出时无需停止
	public static void stopSendOrder() {
		Log.i("GoogleHelper", "stopSendOrder");
	}
}
