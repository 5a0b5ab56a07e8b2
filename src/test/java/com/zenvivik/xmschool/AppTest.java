/*
 * Base class for the Robolectric tests: before each test it starts a SchoolServer and points the
 * JVM's HTTP proxy settings at it, and after each test it stops it. Static app state that would
 * otherwise carry over between tests is reset in startServer. answer() can redirect the proxy to a
 * one-method server instead. Subclasses drive screens with the helpers: login, start, follow,
 * click, type and toast. They use waitFor wherever a reply from the server must land on the main
 * looper before asserting.
 */
package com.zenvivik.xmschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.easemob.chatuidemo.activity.MainActivity_Chart;
import com.zenvivik.xmschool.activity.ActivitesManager;
import com.zenvivik.xmschool.activity.LoginActivity;
import com.zenvivik.xmschool.utils.SharedPreferencesHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Base of the app's tests: a fresh school server stand-in per test, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Starts at 0 and afterwards holds the port of the last server. Every later test therefore
	 * asks SchoolServer.start for that same port again.
	 */
	private static int port;
	protected SchoolServer server;
	/**
	 * Optional second server created by answer(); it is stopped after the test only if one was
	 * made.
	 */
	private HttpServer other;

	@Before
	public void startServer() throws Exception {
		server = SchoolServer.start(port);
		port = server.port();
		// Routing plain HTTP through a proxy on the loopback address lets the app's requests keep
		// their original URLs while the local server answers them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// Open activities, the notice flag and the chat contact list are static and would
		// otherwise leak from one test into the next.
		ActivitesManager.clearActivity();
		XmConfig.isShowAffiche = false;
		SchoolApplication.hxSDKHelper.setContactList(null);
	}

	@After
	public void stopServer() {
		server.stop();
		if (other != null) {
			other.stop(0);
		}
	}

	/**
	 * From here on the app reaches a server that answers {@code method} with this XML, encoded as the
	 * school's server encodes its replies, and refuses every other request.
	 */
	protected void answer(String method, String xml) throws IOException {
		// The reply body is XML in GBK encoding, then Base64-encoded, in the form the app expects
		// from the school server.
		byte[] body = Base64.getEncoder().encode(xml.getBytes("GBK"));
		// Matches method or method1 as a whole query parameter. For example "a=1&method=login"
		// matches method "login", but "method=loginX" does not.
		Pattern asked = Pattern.compile("(^|&)method1?=" + method + "(&|$)");
		// Port 0 on the loopback address lets the system pick a free port.
		other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			String query = ex.getRequestURI().getRawQuery();
			boolean known = query != null && asked.matcher(query).find();
			// The request body is read fully before replying.
			ex.getRequestBody().readAllBytes();
			// Any other method gets 404; the length -1 tells HttpServer that there is no response
			// body.
			ex.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
			if (known) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		other.start();
		// Only the proxy port changes, so from now on every request goes to this server and none
		// reaches the school server.
		System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
	}

	/** Runs the main looper until the condition holds (replies of the HTTP client land there). */
	protected static void waitFor(BooleanSupplier condition) {
		// A 10-second deadline turns a reply that never arrives into a failed assertion instead of
		// a hang.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// The main looper is drained on every pass, because replies are posted there and only
			// run when it idles.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				// A short sleep gives the client's background threads time to receive the reply.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity that {@code from} has just started, as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		// Checks the started class before building it, so a wrong screen fails here with a clear
		// message.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("no such view", view != null);
		// The looper is idled after the click so work the click posts to it has run before the
		// next step.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		// Returns null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the login screen (after logging out as settings does) and returns the main screen. */
	protected static MainActivity_Chart login(String account, String password) {
		// The session and the saved user are cleared first, so the login screen shows the form
		// instead of signing in from stored data.
		SchoolApplication.getInstance().logout(true, null);
		SharedPreferencesHelper.saveUserBean(SchoolApplication.getInstance(), null);
		LoginActivity login = start(LoginActivity.class, null);
		type(login, com.zenvivik.xiangmingschool.R.id.accountEdit, account);
		type(login, com.zenvivik.xiangmingschool.R.id.passwordEdit, password);
		click(login, com.zenvivik.xiangmingschool.R.id.but_login);
		// The login screen finishes once the login reply has been handled, and it starts the main
		// screen then.
		waitFor(() -> login.isFinishing());
		return follow(login, MainActivity_Chart.class);
	}
}
