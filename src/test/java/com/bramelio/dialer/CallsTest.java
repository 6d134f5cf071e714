/*
 * Robolectric tests for calling against the stub service server. They check that the dialer calls
 * a typed number at the account's domain and answers unreadable input with a toast. They also
 * check that phone-state broadcasts set the GSM flags and pause an active SIP call, and that a
 * push broadcast starts the push service, which starts the SIP manager.
 */
package com.bramelio.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.bramelio.dialer.gcm.GCMService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServiceServer;

/** The dialer, the GSM line and push. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	private ServiceServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// These flags are static and outlive each test, so each test starts from a known state.
		LinphoneUtils.isIncoming = false;
		LinphoneManager.setGsmIdle(true);
	}

	@After
	public void tearDown() {
		TestSupport.tearDown(server);
	}

	@Test
	public void dialerCallsTheTypedNumberAtTheAccountDomain() {
		TestSupport.registerAndLogIn();
		LinphoneActivity activity = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
		// Runs the main-looper work still queued, such as the dialer fragment's commit, so its
		// views exist before they are used.
		shadowOf(Looper.getMainLooper()).idle();

		((EditText) activity.findViewById(R.id.Adress)).setText("1234");
		activity.findViewById(R.id.Call).performClick();
		LinphoneCallLog[] logs = LinphoneManager.getLc().getCallLogs();
		assertEquals(1, logs.length);
		assertEquals(CallDirection.Outgoing, logs[0].getDirection());
		// "1234" is all digits, so it becomes sip:1234@domain, and the callee's user name is 1234
		// at the proxy's domain.
		assertEquals("1234", logs[0].getTo().getUserName());
		assertEquals(LinphoneManager.getLc().getDefaultProxyConfig().getDomain(), logs[0].getTo().getDomain());

		((EditText) activity.findViewById(R.id.Adress)).setText("not an address!");
		activity.findViewById(R.id.Call).performClick();
		// Letters keep the text from being treated as a number, so it goes to interpretUrl as it
		// stands, and the rejection shows the toast.
		assertEquals(String.format(activity.getString(R.string.warning_wrong_destination_address), "not an address!"),
				ShadowToast.getTextOfLatestToast());
		// Still one log: the rejected attempt added no call.
		assertEquals(1, LinphoneManager.getLc().getCallLogs().length);
	}

	@Test
	public void phoneStateBroadcastsDriveTheGsmLineAndPauseSipCalls() throws Exception {
		// With no SIP manager running, ringing still sets the flags.
		sendPhoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(LinphoneManager.isGsmIdle());
		assertTrue(LinphoneUtils.isIncoming);

		TestSupport.registerAndLogIn();
		LinphoneManager.getInstance().newOutgoingCall("1234", null);
		LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
		sendPhoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		// Going off-hook on the GSM line while a SIP call is active pauses that call.
		assertEquals(LinphoneCall.State.Paused, call.getState());

		sendPhoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(LinphoneManager.isGsmIdle());
		// An outgoing GSM call goes off-hook without ringing.
		sendPhoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertFalse(LinphoneManager.isGsmIdle());
	}

	private void sendPhoneState(String state) {
		TestSupport.context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state));
		// Broadcasts are delivered on the main looper, so it is run before the flags are checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushMessageStartsTheSipManager() {
		// Stops the manager first, so the test shows that the push itself starts it.
		LinphoneManager.destroy();
		TestSupport.context().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory("com.bramelio.dialer").setPackage("com.bramelio.dialer"));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast only starts GCMService; the test then runs that service by hand.
		Intent started = shadowOf(TestSupport.context()).getNextStartedService();
		assertNotNull(started);
		assertEquals(GCMService.class.getName(), started.getComponent().getClassName());

		// GCMBaseIntentService handles the intent on a worker thread, so the test polls until the
		// manager exists.
		Robolectric.buildService(GCMService.class, started).create().startCommand(0, 1);
		TestSupport.waitFor(LinphoneManager::isInstanciated);
	}
}
