/*
 * Stand-in for the cocos2d-x engine's Java side: holds the context and activity that the engine
 * activity hands it in onCreate.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;

public class Cocos2dxHelper {
	private static Activity sActivity = null;

	public static void init(final Activity activity) {
		sActivity = activity;
	}

	public static Context getContext() {
		return sActivity;
	}

	public static Activity getActivity() {
		return sActivity;
	}
}
