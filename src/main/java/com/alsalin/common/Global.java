/*
 * Holds process-wide static references the helpers share: the Cocos2d-x context and activity, the
 * game activity, one reusable intent and a progress dialog.
 */
package com.alsalin.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.alsalin.superwar.STGame;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Global {
	/**
	 * Read once, when Global is first loaded, from whatever Cocos2dxHelper holds then.
	 */
	public static Context context = Cocos2dxHelper.getContext();
	public static Activity activity = Cocos2dxHelper.getActivity();
	public static String videoUrl = "android.resource://com.alsalin.superwar/";
	public static ProgressDialog pd = null;
	public static STGame superwar = null;
	public static Intent intent=null;
	
}
