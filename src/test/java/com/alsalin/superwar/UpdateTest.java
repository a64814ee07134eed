/*
 * Exercises the update dialog: each case starts a fresh STGame with a chosen external storage
 * state, calls SuperwarHelper.versionUpdate with callback 7, and inspects the latest AlertDialog.
 * The cases cover forced and optional dialogs and the absence of a dialog when storage is
 * unmounted. A local HTTP server then serves either a 404, which must close the progress dialog
 * and send "cancel" to Lua, or an APK, which must be saved to external storage, handed to the
 * installer, and followed by removal of the app data directory.
 */
package com.alsalin.superwar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alsalin.common.Global;
import com.alsalin.common.SuperwarHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private AlertDialog showUpdate(String url, boolean bUpdate) {
		return showUpdate(url, bUpdate, Environment.MEDIA_MOUNTED);
	}

	private AlertDialog showUpdate(String url, boolean bUpdate, String storageState) {
		// The storage state is set before the activity and the call, so the storage check sees it.
		ShadowEnvironment.setExternalStorageState(storageState);
		Robolectric.buildActivity(STGame.class).setup();
		SuperwarHelper.versionUpdate("1.0", "1.1", url, "superwar.apk", bUpdate, 7);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void forcedUpdateOffersOnlyUpdate() {
		// Nothing is clicked, so this URL is never fetched.
		AlertDialog dlg = showUpdate("http://127.0.0.1/none", true);
		assertEquals("软件更新", shadowOf(dlg).getTitle());
		assertEquals("当前版本：1.0,发现版本：1.1,是否更新", shadowOf(dlg).getMessage());
		assertEquals("更新", dlg.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// A forced update hides the negative button rather than leaving the dialog without one.
		assertEquals(View.GONE, dlg.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void optionalUpdateCancelReachesLua() {
		AlertDialog dlg = showUpdate("http://127.0.0.1/none", false);
		assertEquals("暂不更新", dlg.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Indexes 0 and 1 work because Robolectric resets ShadowLog between tests, so these are
		// this test's first bridge lines.
		assertEquals("call 7 cancel", ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").get(0).msg);
		assertEquals("release 7", ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").get(1).msg);
	}

	@Test
	public void noDialogWithoutStorage() {
		assertNull(showUpdate("http://127.0.0.1/none", true, Environment.MEDIA_UNMOUNTED));
	}

	private HttpServer serve(final int status, final byte[] body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/superwar.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The content length is the body size, so even the 404 reply has a fixed-length
				// body.
				exchange.sendResponseHeaders(status, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	@Test
	public void failedDownloadClosesProgressAndTellsLua() throws Exception {
		HttpServer server = serve(404, "not found".getBytes());
		try {
			AlertDialog dlg = showUpdate("http://127.0.0.1:" + server.getAddress().getPort() + "/superwar.apk", true);
			dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The download ends asynchronously, so the test polls every 100 ms, idling the main
			// looper, and gives up after 300 rounds, about 30 s.
			for (int i = 0; i < 300 && Global.pd.isShowing(); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertFalse(Global.pd.isShowing());
			// A failed download must not start the installer.
			assertNull(shadowOf(Global.superwar).getNextStartedActivity());
			assertEquals("call 7 cancel", ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").get(0).msg);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void downloadsAndStartsInstaller() throws Exception {
		// 3 * 1024 * 1024 / 2 is 1,572,864 bytes, which the progress shows as 1.5M. A nonzero last
		// byte makes a truncated file differ from the one served.
		final byte[] apk = new byte[3 * 1024 * 1024 / 2];
		apk[apk.length - 1] = 42;
		HttpServer server = serve(200, apk);
		try {
			AlertDialog dlg = showUpdate("http://127.0.0.1:" + server.getAddress().getPort() + "/superwar.apk", true);
			// Captured before the click, because the update is expected to remove this directory.
			File dataDir = new File(Global.superwar.getFilesDir().getParent());
			dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent installer = null;
			for (int i = 0; i < 300 && installer == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				installer = shadowOf(Global.superwar).getNextStartedActivity();
			}
			// The file is named by the apkName argument and placed at the root of external
			// storage.
			File file = new File(Environment.getExternalStorageDirectory(), "superwar.apk");
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			assertEquals(Uri.fromFile(file), installer.getData());
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
			// The progress dialog's final text shows the downloaded and total sizes in megabytes.
			assertEquals("更新：1.5M/1.5M", shadowOf(Global.pd).getMessage());
			assertFalse(dataDir.exists());
		} finally {
			server.stop(0);
		}
	}
}
