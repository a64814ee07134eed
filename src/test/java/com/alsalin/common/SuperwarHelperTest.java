/*
 * Robolectric tests for SuperwarHelper's video, network and URL checks, each starting from a
 * set-up STGame so that Global is filled in. playVideo is followed through the intent it starts
 * and into VideoActivity itself. The network checks are driven by changing the shadow
 * ConnectivityManager's active network. checkURL is tried against a local HTTP server, against a
 * port known to be closed, and against a malformed string.
 */
package com.alsalin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.alsalin.superwar.STGame;
import com.alsalin.superwar.VideoActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SuperwarHelperTest {
	@Test
	public void playVideoStartsVideoActivityThatFinishesAtTheEnd() {
		STGame game = Robolectric.buildActivity(STGame.class).setup().get();
		SuperwarHelper.playVideo("opening.mp4");
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("opening.mp4", started.getStringExtra("videoPath"));

		Activity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
		// VideoActivity's content view is the VideoView, so it is the only child of
		// android.R.id.content.
		VideoView view = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Global.videoUrl + "opening.mp4", shadowOf(view).getVideoURIString());
		// Completion is simulated by calling the stored listener directly; it finishes the
		// activity without using its argument.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
	}

	@Test
	public void networkStatusFollowsConnectivityManager() {
		Robolectric.buildActivity(STGame.class).setup();
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) Global.context.getSystemService(Context.CONNECTIVITY_SERVICE));

		// With no active network all three checks report down, and the connected type is -1.
		connectivity.setActiveNetworkInfo(null);
		assertFalse(SuperwarHelper.isNetworkAvailable());
		assertFalse(SuperwarHelper.checkNetWorkConnect());
		assertEquals(-1, SuperwarHelper.getConnectedType());

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		connectivity.setActiveNetworkInfo(wifi);
		// Both the active network and the per-type entry are set, so whichever lookup the helper
		// uses finds wifi.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertTrue(SuperwarHelper.isNetworkAvailable());
		assertTrue(SuperwarHelper.checkNetWorkConnect());
		assertEquals(ConnectivityManager.TYPE_WIFI, SuperwarHelper.getConnectedType());
		assertTrue(SuperwarHelper.isWifiConnected(ConnectivityManager.TYPE_WIFI));
		// Asking about a type other than TYPE_WIFI gives false even while wifi is connected, so
		// the argument is what gets compared.
		assertFalse(SuperwarHelper.isWifiConnected(7));

		// A mobile network that is still CONNECTING counts as available but not as connected,
		// which is what separates isNetworkAvailable from checkNetWorkConnect.
		connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
		assertTrue(SuperwarHelper.isNetworkAvailable());
		assertFalse(SuperwarHelper.checkNetWorkConnect());
		assertEquals(ConnectivityManager.TYPE_MOBILE, SuperwarHelper.getConnectedType());
	}

	@Test
	public void checkUrlIsTrueOnlyForHttp200() throws Exception {
		// Port 0 lets the system pick a free port; getAddress reports it afterwards.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// A length of -1 sends no body; only "/ok" answers 200 and every other path
				// answers 404.
				exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, -1);
				exchange.close();
			}
		});
		server.start();
		// Binding a free port and closing it at once gives an address where connections are
		// refused.
		ServerSocket closed = new ServerSocket(0, 0, server.getAddress().getAddress());
		closed.close();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertTrue(SuperwarHelper.checkURL(base + "/ok"));
			assertFalse(SuperwarHelper.checkURL(base + "/missing"));
			assertFalse(SuperwarHelper.checkURL("http://127.0.0.1:" + closed.getLocalPort() + "/ok"));
			// A string that is not a URL must give false rather than throw.
			assertFalse(SuperwarHelper.checkURL("not a url"));
		} finally {
			server.stop(0);
		}
	}
}
