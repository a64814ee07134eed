/*
 * Manages Facebook login for the Lua game layer. init loads the cached user and builds the shared
 * status callback, and it must run before login, logout or clearFbToken. login opens a fresh
 * session, and session state changes flow through onSessionStateChange. An opened session leads to
 * fetchUserInfo, and a closed one reports failure. Each outcome ends in invokeLoginCallback, which
 * sends JSON to the Lua function handle stored by login.
 */
package com.alsalin.google;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.model.GraphUser;
import com.alsalin.common.Global;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {
	/**
	 * Lua function handle; 0 means no login result is awaited.
	 */
	public static int loginCallback = 0;
	public static String userName = "";
	public static String userId = "";
	private static final String CACHE_USER_ID_KEY = "FBUserId";
	private static final String CACHE_USER_NAME_KEY = "FBUserName";
	private static Session currentSession = null;
	private static SharedPreferencesTokenCachingStrategy tokenCache = null;
	private static String tokenCacheName = "tokenCacheKey";
	/**
	 * True from a cached user id at init, a successful profile fetch, or a session state that is
	 * neither opened nor closed.
	 */
	private static boolean platformLogin = false; 
	
	public static void init() {
		// 用来保存Token，保存Session
		tokenCache = new SharedPreferencesTokenCachingStrategy(Global.context, tokenCacheName);

		// 取出用来判断是否已经登陆过
		Bundle userInfo = tokenCache.load();
		String cachedUserId = userInfo.getString(CACHE_USER_ID_KEY);
		String cachedUserName = userInfo.getString(CACHE_USER_NAME_KEY);
		
		// A cached id marks the user as logged in without opening a session.
		if (cachedUserId != null) {
			userId = cachedUserId;
			platformLogin = true;
		}
		if (cachedUserName != null) {
			userName = cachedUserName;
		}
		
		sessionStatusCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {				
				onSessionStateChange(session, state, exception);				
			}
		};
		
		
	}
	
	public static void clearFbToken(){
		tokenCache.clear();
	}
	
	
	public static void onDestroy() {
		
	}
	
	

	
	public static String getUserName() {
		return userName;
	}
	
	
	public static String getUserId() {
		Log.d("facebook", "OpenId:"+userId);
		return userId;
	}
	
	public static boolean checkLogin() {
		return platformLogin;
	}
	
	/**
	 * Detaching the callback before closing stops the old session's close from sending a failure
	 * through invokeLoginCallback.
	 */
	public static void login(int loginCallback, boolean needUI) {
		if (currentSession != null) {
			currentSession.removeCallback(sessionStatusCallback);
			currentSession.close();
			currentSession = null; 
		}
		
		FacebookHelper.loginCallback =loginCallback;
		// Clearing the cache also drops the saved FBUserId and FBUserName, since fetchUserInfo
		// stores them in the same bundle, so the session must log in again.
		if (needUI) {
			tokenCache.clear();			
		}
		currentSession = new Session.Builder(Global.context).setTokenCachingStrategy(tokenCache).build();
		currentSession.addCallback(sessionStatusCallback);
		
		
		Session.OpenRequest openRequest = new Session.OpenRequest(Global.superwar);
		openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
		openRequest.setRequestCode(64206);
		currentSession.openForRead(openRequest);
	}
	
	public static void logout() {
		GoogleHelper.stopSendOrder();
		if(currentSession != null) {
			currentSession.close();
			currentSession = null;
		}
		userName = "";
		userId = "";
		platformLogin = false;
		if (tokenCache != null) {
			tokenCache.clear();
		}		
	}
	 
	// 调用Facebook登陆回调【0：成功，1：失败】
	public static void invokeLoginCallback(int code){
		if (loginCallback != 0) {
			final JSONObject json = new JSONObject();
			try {
				json.put("ret", code);
				if (code == 0) {
					json.put("sessionId", currentSession.getAccessToken());
					json.put("userId", userId);
					json.put("userName", userName);										
				}				
			} catch (JSONException e) {				
				e.printStackTrace();
			}
			Global.superwar.runOnUiThread(new Runnable() {			
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallback, json.toString());
					// 防止Lua引用计数错误，造成内存不释放问题
					Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallback);
					loginCallback=0;				
				}
			});
		}		
	}
	
	/**
	 * Returns false when no session exists, so the caller can pass the result to other handlers.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d("onActivityResult", "onActivityResult("+requestCode+","+resultCode+","+data);
		
		return (currentSession != null) ? currentSession.onActivityResult(Global.superwar, requestCode, resultCode, data) : false;
	}
	
	
	
	// 状态会经常变迁，这里特做一下处理
	private static Session.StatusCallback sessionStatusCallback = null;
	/**
	 * Other states set platformLogin to true without calling back to Lua.
	 */
	private static void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			Log.i("facebook", "Logged in...");
			currentSession = session;
			fetchUserInfo();
		} else if (state.isClosed()) {
			Log.i("facebook", "Logged out...");				
			platformLogin = false;				
			// Closing a session reports a failure to Lua, even when the close was started by
			// logout().
			invokeLoginCallback(1);
		} else {
			Log.i("facebook", "Logged unknow state");		
			platformLogin = true;			
		}					
	}	
	// Get FacebookId && Username
	private static void fetchUserInfo() {
		// Returns without any Lua callback, so a pending login stays waiting.
		if (currentSession == null || !currentSession.isOpened()) {
			return;
		}
		Request request = Request.newMeRequest(currentSession, new Request.GraphUserCallback() {
			// 登陆失败时，返回值为Null
			public void onCompleted(GraphUser me, Response response) {
				// Saving the id and name into the token cache lets init restore them on the next
				// start.
				if(response != null && me != null) {
					platformLogin = true;
					userId = me.getId();
					userName = me.getName();
					Bundle userInfo = tokenCache.load();			
					userInfo.putString(CACHE_USER_ID_KEY, userId);
					userInfo.putString(CACHE_USER_NAME_KEY, userName);
					tokenCache.save(userInfo);					
					invokeLoginCallback(0);
				} else {
					Log.d("facebook", "fetchUserInfo timeout.");
					invokeLoginCallback(1);
				}
			}
		});
		
		// 异步操作
		request.executeAsync();
	}
	
	/**
	 * rstId is a string resource id shown as a long toast; it is posted to the UI thread so it may
	 * be called from any thread.
	 */
	private static void showNotify(final int rstId){
		Global.superwar.runOnUiThread(new Runnable() {			
			public void run() {
				Toast.makeText(Global.superwar, rstId, Toast.LENGTH_LONG).show();				
			}
		});
		
	}
	
	/**
	 * Removing the callback here means state changes during the pause are not handled.
	 */
	public static void onPause() {
		if (currentSession != null) {
			currentSession.removeCallback(sessionStatusCallback);
		}
	}
	
	/**
	 * Reattaches the callback removed in onPause, so later state changes reach
	 * onSessionStateChange again.
	 */
	public static void onResume() {
		if (currentSession != null) {
			currentSession.addCallback(sessionStatusCallback);
		}
	}
}
