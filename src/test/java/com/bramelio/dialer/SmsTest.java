/*
 * Tests sending and listing SMS through the SMS and history screens of LinphoneActivity against a
 * local ServiceServer. The static SMSFragment.alist is cleared first so entries left by an earlier
 * test don't remain; each test then starts the server, logs in, builds the activity and reads the
 * account's sms list to see what reached the server.
 */
package com.bramelio.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	private ServiceServer server;
	private ServiceServer.Account account;
	private LinphoneActivity activity;

	@Before
	public void setUp() throws Exception {
		SMSFragment.alist.clear();
		server = TestSupport.startServer();
		TestSupport.registerAndLogIn();
		account = server.account(TestSupport.EMAIL);
		activity = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown(server);
	}

	private void open(int menuId) {
		activity.findViewById(menuId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(String numbers, String text) {
		((TextView) activity.findViewById(R.id.smsno)).setText(numbers);
		((TextView) activity.findViewById(R.id.smsmsg)).setText(text);
		activity.findViewById(R.id.send).performClick();
	}

	@Test
	public void sendsOneSmsPerNumber() {
		account.balance = 1;
		open(R.id.sms);
		// Blank fields and eleven numbers are refused with toasts; ten numbers with a trailing
		// comma pass the limit, and the count of three is taken straight after the click.
		send("", "");
		assertTrue(ShadowToast.showedToast("Empty fields not allowed"));
		send("1,2,3,4,5,6,7,8,9,10,11", "Hi");
		assertTrue(ShadowToast.showedToast("You can send SMS only 10 Contacts"));
		send("1,2,3,4,5,6,7,8,9,10,", "Hi");
		assertEquals(3, ShadowToast.shownToastCount());
		// The trailing comma leaves two numbers, each sent as its own request with its own toast.
		send("111,222,", "See you at 8");
		TestSupport.waitForToast("Message sent to 111");
		TestSupport.waitForToast("Message sent to 222");
		assertEquals(2, account.sms.size());
		assertEquals("See you at 8", account.sms.get(1)[1]);
	}

	@Test
	public void historyListsAllSentMessages() {
		account.sms.add(new String[] { "111", "First", "2024-01-01 10:00" });
		account.sms.add(new String[] { "4420", "Second", "2024-01-02 10:00" });
		open(R.id.history);
		ListView list = activity.findViewById(R.id.historyList);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		TextView number = list.getAdapter().getView(0, null, list).findViewById(R.id.textView1);
		TextView text = list.getAdapter().getView(1, null, list).findViewById(R.id.textView2);
		// Row 0 holds the message added last, so the list shows the newest first.
		assertEquals("4420", number.getText().toString());
		assertEquals("First", text.getText().toString());
		// With the server stopped the request fails; once its progress dialog closes, the list has
		// no adapter.
		server.stop();
		open(R.id.history);
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, ((ListView) activity.findViewById(R.id.historyList)).getAdapter());
	}
}
