/*
 * Stand-in for the cocos2d-x engine's Java side: the engine activity, without the GL view and the
 * native engine. It hands itself to Cocos2dxHelper and creates the Cocos2dxHandler, as the engine does.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class Cocos2dxActivity extends Activity {
	private Cocos2dxHandler mHandler;

	public static Context getContext() {
		return Cocos2dxHelper.getContext();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		this.mHandler = new Cocos2dxHandler(this);
	}

	public Handler getHandler() {
		return this.mHandler;
	}
}
