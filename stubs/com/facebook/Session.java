/*
 * Stand-in for Facebook SDK 3's session and its sign-in service. A session whose cache holds a
 * token opens at once; otherwise it asks for the sign-in screen (ACTION_SIGN_IN) for a result,
 * which comes back through the activity's onActivityResult: RESULT_OK with EXTRA_TOKEN,
 * EXTRA_USER_ID and EXTRA_USER_NAME opens it and caches them, anything else fails the login.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public static final String ACTION_SIGN_IN = "com.facebook.SIGN_IN";
	public static final String EXTRA_TOKEN = "com.facebook.Token";
	public static final String EXTRA_USER_ID = "com.facebook.UserId";
	public static final String EXTRA_USER_NAME = "com.facebook.UserName";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private SharedPreferencesTokenCachingStrategy tokenCache;

		/**
		 * The context is ignored here; the SDK's Builder keeps it for the session it builds.
		 */
		public Builder(Context context) {
		}

		public Builder setTokenCachingStrategy(SharedPreferencesTokenCachingStrategy tokenCache) {
			this.tokenCache = tokenCache;
			return this;
		}

		public Session build() {
			return new Session(tokenCache);
		}
	}

	public static class OpenRequest {
		private final Activity activity;
		private int requestCode;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		/**
		 * The behaviour is dropped, so every open uses the same sign-in screen; the SDK's
		 * OpenRequest stores it to choose how login runs.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}
	}

	private final SharedPreferencesTokenCachingStrategy tokenCache;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private int requestCode;
	private Bundle signIn;

	private Session(SharedPreferencesTokenCachingStrategy tokenCache) {
		this.tokenCache = tokenCache;
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void openForRead(OpenRequest openRequest) {
		Bundle cached = tokenCache.load();
		if (cached.getString(EXTRA_TOKEN) != null) {
			signIn = cached;
			setState(SessionState.OPENED, null);
			return;
		}
		requestCode = openRequest.requestCode;
		setState(SessionState.OPENING, null);
		openRequest.activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (state != SessionState.OPENING || requestCode != this.requestCode) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
			signIn = tokenCache.load();
			signIn.putString(EXTRA_TOKEN, data.getStringExtra(EXTRA_TOKEN));
			signIn.putString(EXTRA_USER_ID, data.getStringExtra(EXTRA_USER_ID));
			signIn.putString(EXTRA_USER_NAME, data.getStringExtra(EXTRA_USER_NAME));
			tokenCache.save(signIn);
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("sign-in cancelled"));
		}
		return true;
	}

	public void close() {
		if (!state.isClosed()) {
			setState(SessionState.CLOSED, null);
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return isOpened() ? signIn.getString(EXTRA_TOKEN) : null;
	}

	GraphUser getUser() {
		return new GraphUser(signIn.getString(EXTRA_USER_ID), signIn.getString(EXTRA_USER_NAME));
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}
}
