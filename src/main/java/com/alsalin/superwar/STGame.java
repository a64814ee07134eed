/*
 * Game activity built on the cocos2d-x engine activity. onCreate publishes the activity, and an
 * intent for VideoActivity, through Global, then initialises FacebookHelper. Every later lifecycle
 * callback and every activity result is forwarded to FacebookHelper. versionUpdate and
 * showReplaceApp show nothing themselves: they wrap their arguments in a message for the engine
 * handler, which acts on it when its looper runs. cleanDiskFiles wipes the app's whole data
 * directory.
 */
package com.alsalin.superwar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.alsalin.common.Global;
import com.alsalin.google.FacebookHelper;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHandler;

public class STGame extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The engine is set up first: Global reads its context and activity when it loads.
		super.onCreate(savedInstanceState);
		Global.superwar = this;
		Global.intent = new Intent(this, VideoActivity.class);
		FacebookHelper.init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FacebookHelper.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FacebookHelper.onResume();
	}

	@Override
	protected void onDestroy() {
		// FacebookHelper is shut down before the engine activity, the reverse of the order used in
		// the other callbacks.
		FacebookHelper.onDestroy();
		super.onDestroy();
	}

	public void versionUpdate(String verCurr, String verTo, String url, String apkName, boolean bUpdate, int callBk) {
		Message msg = new Message();
		msg.what = Cocos2dxHandler.HANDLER_VERSIONSHOW;
		msg.obj = new Cocos2dxHandler.VersionShowMessage(verCurr, verTo, url, apkName, bUpdate, callBk);
		// Sending the message returns at once; the update dialog appears only once the handler's
		// looper processes it.
		getHandler().sendMessage(msg);
	}

	public void showReplaceApp(String url, String apkName) {
		Message msg = new Message();
		msg.what = Cocos2dxHandler.HANDLER_REPLACEAPP;
		msg.obj = new Cocos2dxHandler.ReplaceAppMessage(url, apkName);
		getHandler().sendMessage(msg);
	}

	public static void cleanDiskFiles() {
		Context context = getContext();
		String szWriteablePath = MemoryInfo.getWriteablePath(context.getFilesDir().getParent(), context.getPackageName());
		// An empty path means there is no package name, and then nothing is deleted.
		if (szWriteablePath.length() > 0) {
			// The parent of the files directory is the app data directory itself, so the directory
			// and everything in it are removed.
			MemoryInfo.deleteFolder(new File(szWriteablePath), true);
		}
	}
}
