/*
 * Drives FacebookHelper's login, cached login and logout through the Session sign-in flow. What it
 * would hand to Lua is read from the log tag Cocos2dxLuaJavaBridge. signIn is the shared step: it
 * starts a login, answers the sign-in activity with a token, user id and name derived from the
 * callback number, and checks that the callback was released last. @Before builds a fresh STGame,
 * so each test starts with FacebookHelper initialised.
 */
package com.alsalin.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alsalin.common.Global;
import com.alsalin.superwar.STGame;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {
	private STGame game;

	@Before
	public void start() {
		game = Robolectric.buildActivity(STGame.class).setup().get();
	}

	/**
	 * Returns the next-to-last bridge line, the call itself. For example, callback 5 answers with
	 * token "token-5" and user id "105".
	 */
	private String signIn(int callback, int resultCode) {
		FacebookHelper.login(callback, true);
		Intent answer = new Intent().putExtra(Session.EXTRA_TOKEN, "token-" + callback)
				.putExtra(Session.EXTRA_USER_ID, "10" + callback).putExtra(Session.EXTRA_USER_NAME, "Arthur");
		// The result is sent back for the very intent that was started for a result, so the
		// request code matches the one the login used.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, resultCode, answer);
		// Runs anything posted to the main looper after the result, so the Lua call is logged
		// before the logs are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> lua = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
		assertEquals("release " + callback, lua.get(lua.size() - 1).msg);
		return lua.get(lua.size() - 2).msg;
	}

	@Test
	public void loginHandsUserToLua() {
		assertEquals("call 5 {\"ret\":0,\"sessionId\":\"token-5\",\"userId\":\"105\",\"userName\":\"Arthur\"}", signIn(5, Activity.RESULT_OK));
		assertTrue(FacebookHelper.checkLogin());
	}

	@Test
	public void cancelledSignInFails() {
		assertEquals("call 6 {\"ret\":1}", signIn(6, Activity.RESULT_CANCELED));
		assertFalse(FacebookHelper.checkLogin());
	}

	@Test
	public void nextStartReadsCachedLogin() {
		signIn(7, Activity.RESULT_OK);
		// Clearing the in-memory user forces the values checked below to come from the cache that
		// the sign-in saved.
		FacebookHelper.userId = "";
		FacebookHelper.userName = "";
		// A new STGame runs FacebookHelper.init again in its onCreate.
		start();
		assertTrue(FacebookHelper.checkLogin());
		assertEquals("107", FacebookHelper.getUserId());
		assertEquals("Arthur", FacebookHelper.getUserName());

		FacebookHelper.login(8, false);
		shadowOf(Looper.getMainLooper()).idle();
		// With a cached token, no sign-in activity is started, and the call carries the earlier
		// "token-7".
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		List<ShadowLog.LogItem> lua = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
		assertEquals("call 8 {\"ret\":0,\"sessionId\":\"token-7\",\"userId\":\"107\",\"userName\":\"Arthur\"}", lua.get(lua.size() - 2).msg);
	}

	@Test
	public void logoutClearsUserAndCache() {
		signIn(9, Activity.RESULT_OK);
		FacebookHelper.logout();
		assertFalse(FacebookHelper.checkLogin());
		assertEquals("", FacebookHelper.getUserId());
		assertEquals("", FacebookHelper.getUserName());
		// Reading the same preferences name back proves logout emptied the cache.
		assertTrue(new SharedPreferencesTokenCachingStrategy(Global.context, "tokenCacheKey").load().isEmpty());

		// A cache holding only FBUserId and no token still makes checkLogin true after a restart,
		// and logout must clear that too.
		Bundle cached = new Bundle();
		cached.putString("FBUserId", "109");
		new SharedPreferencesTokenCachingStrategy(Global.context, "tokenCacheKey").save(cached);
		start();
		assertTrue(FacebookHelper.checkLogin());
		FacebookHelper.logout();
		assertFalse(FacebookHelper.checkLogin());
		assertEquals("", FacebookHelper.getUserId());
	}
}
