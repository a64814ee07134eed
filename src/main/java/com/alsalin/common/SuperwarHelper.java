/*
 * Bridges game-side requests to Android services as static calls on the shared Global state. It
 * covers video playback, app updates, network checks, URL probing, restart and exit. Video
 * playback and updates go through Global.superwar and Global.intent, so those must be set before
 * either is called. The network checks read ConnectivityManager through Global.context, and each
 * returns false or -1 when that context is null.
 */
package com.alsalin.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.alsalin.superwar.MemoryInfo;
import com.alsalin.superwar.STGame;

import java.net.HttpURLConnection;
import java.net.URL;

public class SuperwarHelper {
	public static void setAlias(String alias){
		Log.i("setalias = ", alias);
	}
	
	
	/**
	 * Reuses the single shared Global.intent, so each call overwrites the previous videoPath extra
	 * before starting the activity.
	 */
	public static void playVideo(String video) {			
		Log.i("playVideo", "playVideo = "+video);
		Bundle b = new Bundle();
		b.putString("videoPath", video);
		Global.intent.putExtras(b);
		Global.superwar.startActivity(Global.intent);
	}
	
	public static String getPlatform() {
		return "fenvarel";
	}
	
	/**
	 * download apk ,install apk
	 * @param verCurr
	 * @param verTo
	 * @param url
	 * @param apkName
	 * @param bUpdate
	 * @param callBk
	 */
	public static void versionUpdate(final String verCurr, final String verTo, final String url, final String apkName, final boolean bUpdate, final int callBk) {
		// When MemoryInfo.checkSDSize() fails, the request is dropped with no callback or log.
		if(MemoryInfo.checkSDSize()){
			Global.superwar.versionUpdate(verCurr, verTo, url, apkName, bUpdate, callBk);
		}	
	}
	
	/**
	 * 获取网络状态
	 * @return
	 */
	public static boolean isNetworkAvailable() {
		if (Global.context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) Global.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			// A null active network, such as in airplane mode, yields false.
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 检测网络是否可用
	 * @return
	 */
	public static boolean checkNetWorkConnect() {
		
		boolean value = false;
		if (Global.context!= null) {
			ConnectivityManager cm = (ConnectivityManager)Global.context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo netinfo = cm.getActiveNetworkInfo(); 
			// Uses isConnected, which is stricter than the isAvailable test above, so a network
			// that is available but not yet connected counts as false here.
			if (netinfo != null && netinfo.isConnected()) {
				value = true;
			}
		}
		return value;
	}
	
	public static int getConnectedType() {
		if (Global.context != null) {			
			ConnectivityManager mConnectivityManager = (ConnectivityManager) Global.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);			
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			// Returns a ConnectivityManager type constant, for example TYPE_WIFI (1), or -1 when
			// there is no usable network.
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {				
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}
	
	/**
	 * Wifi状态
	 * @param type -1:未知网络，0：GSM网络，1：Wifi网络
	 * @return
	 */
	public static boolean isWifiConnected(int type) {
		if (Global.context != null) {
			// Only mobile (0) and Wi-Fi (1) types are queried; any other value, including -1 from
			// getConnectedType, returns false.
			if( type != ConnectivityManager.TYPE_MOBILE && type != ConnectivityManager.TYPE_WIFI) return false;
			ConnectivityManager mConnectivityManager = (ConnectivityManager) Global.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(type);
			
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isAvailable();
			}
		}
		return false;		
	}
	
	/**
	 * Makes a blocking request and returns true only on HTTP 200; redirects, other codes and any
	 * exception all give false.
	 */
	public static boolean checkURL(String strURL) {
		boolean value = false;
		try {
			URL url = new URL(strURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				value = false;		
			}
			else{
				value = true;
			}
			conn.disconnect();
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}
	
	/**
	 * Clears disk files, schedules STGame to relaunch 2000 ms from now, waits ntime ms, then kills
	 * the process. With ntime 500, the process exits after about 0.5 s and the alarm starts the
	 * game about 1.5 s later.
	 */
	public static void restart(final int ntime){
		Global.superwar.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				STGame.cleanDiskFiles();
				
				Intent i = new Intent(STGame.getContext(), STGame.class);
	            int mPendingIntentId = 954362;
	            // FLAG_CANCEL_CURRENT replaces any pending intent with the same id, so repeated
	            // restarts leave only one scheduled launch.
	            PendingIntent mPendingIntent = PendingIntent.getActivity(Global.context, mPendingIntentId, i, PendingIntent.FLAG_CANCEL_CURRENT);
	            AlarmManager mgr = (AlarmManager)STGame.getContext().getSystemService(Context.ALARM_SERVICE);
	            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, mPendingIntent);

				try {
					Thread.sleep(ntime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.exit(0);
			}
		});
	}
	/**
	 * Ends the process at once, with no relaunch alarm.
	 */
	public static void exitGame() {
		System.exit(0);
	}
}
