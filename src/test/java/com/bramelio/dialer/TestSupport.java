package com.bramelio.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bramelio.dialer.utils.FetchFromURL;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServiceServer;

/**
 * Test side of the stand-in server: starts it, routes the app's shared client to it, gives the
 * app a fast connection and a logged-in account, and waits for the app's requests.
 */
public final class TestSupport {

	public static final String EMAIL = "ann@example.com";
	public static final String PASSWORD = "secret1";

	private TestSupport() {
	}

	/** Starts the server on a free port and sends every request of the app there. */
	public static ServiceServer startServer() throws IOException {
		final ServiceServer server = new ServiceServer().start(0);
		FetchFromURL.httpClient.setRoutePlanner(new HttpRoutePlanner() {
			public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) {
				return new HttpRoute(new HttpHost("127.0.0.1", server.port(), "http"));
			}
		});
		HttpConnectionParams.setSoTimeout(FetchFromURL.httpClient.getParams(), 10000);
		useWifi();
		return server;
	}

	public static void useWifi() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers EMAIL on the server; returns the SIP user name its login answers. */
	public static String register() {
		LinphoneUtils.getResponseString(String.format(LinphoneUtils.REGISER, "Ann", "Lee", EMAIL, "4477001",
				"UK", PASSWORD));
		return LinphoneUtils.getLogin(EMAIL, PASSWORD).split("=")[1];
	}

	/** Registers EMAIL and leaves the app as a login of it does. */
	public static void registerAndLogIn() {
		String sipUser = register();
		LinphoneUtils.getSPEditor(context()).putString(context().getString(R.string.pref_name_key), EMAIL)
				.putBoolean(context().getString(R.string.first_launch_suceeded_once_key), true).commit();
		LinphoneManager.createAndStart(context());
		LinphonePreferences.instance().saveAccount(sipUser, PASSWORD, LinphoneUtils.SIP_SERVER + ":5090");
		LinphoneManager.getInstance().refreshAccount();
	}

	/** Runs the main looper until the condition holds (the app's requests run on real threads). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for a toast with this text. */
	public static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Ends what a test left running, so the next starts afresh. */
	public static void tearDown(ServiceServer server) {
		if (server != null) {
			server.stop();
		}
		LinphoneManager.destroy();
	}
}
