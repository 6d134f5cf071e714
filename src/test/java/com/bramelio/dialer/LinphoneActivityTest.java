/*
 * Robolectric tests of the main screen against the stub server. They check that setup launches
 * until a login succeeds and that each menu entry shows its screen. They also check that contacts
 * picked from the SMS screen are appended to the recipients field, and that the log-out entry
 * finishes the activity, stops the SIP manager and brings back login on the next start. The static
 * SMS recipient list and the MYACCOUNT flag are reset around each test because they outlive it.
 */
package com.bramelio.dialer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.bramelio.dialer.contacts.BrameLioContactsActivity;
import com.bramelio.dialer.contacts.favorites.Favorite;
import com.bramelio.dialer.setup.SetupActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServiceServer;

/** The main screen: the first start's login, the menu, SMS recipients from contacts, log out. */
@RunWith(RobolectricTestRunner.class)
public class LinphoneActivityTest {

	private ServiceServer server;
	private LinphoneActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		SMSFragment.alist.clear();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown(server);
		SMSFragment.alist.clear();
		LinphoneActivity.MYACCOUNT = true;
	}

	private static LinphoneActivity start() {
		LinphoneActivity a = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return a;
	}

	private static void assertStartsLogin(LinphoneActivity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, next).setup().get();
		shadowOf(getMainLooper()).idle();
		// R.id.pan being shown means the login screen is up.
		assertTrue(setup.findViewById(R.id.pan).isShown());
	}

	/** Clicks a menu entry, lets its screen load and returns the screen shown. */
	private Fragment open(int id) {
		main.findViewById(id).performClick();
		// Waits until the latest dialog, if there is one, is no longer showing, so a screen that
		// shows a dialog while loading has finished before it is inspected.
		TestSupport.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
		return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	@Test
	public void firstStartShowsLoginThenMainScreenAndMenu() {
		assertStartsLogin(start());
		TestSupport.registerAndLogIn();
		main = start();
		// Once a login has set the flag, the main screen launches no setup activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.findViewById(R.id.Adress).isShown());
		assertTrue(open(R.id.fav) instanceof Favorite);
		// The contacts entry starts an activity instead of swapping the fragment, so the started
		// intent is checked instead of the return value.
		open(R.id.contacts);
		Intent contacts = shadowOf(main).getNextStartedActivity();
		assertEquals(BrameLioContactsActivity.class.getName(), contacts.getComponent().getClassName());
		assertTrue(contacts.getBooleanExtra(Intent.EXTRA_TEXT, false));
		assertTrue(open(R.id.sms) instanceof SMSFragment);
		assertTrue(open(R.id.history) instanceof SMSHistoryDetails);
		assertTrue(open(R.id.settings) instanceof MyAccount);
		assertTrue(open(R.id.dialer) instanceof LinphoneActivity.DialerFragment);
	}

	/** Taps + on the SMS screen, picks the contact in the given row and returns its name. */
	private String pickContact(int row) {
		main.findViewById(R.id.addSmsto).performClick();
		// The + button starts the contacts activity for a result, and this takes that request.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		BrameLioContactsActivity contacts = Robolectric.buildActivity(BrameLioContactsActivity.class, pick.intent).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.contacts_server_list);
		// The server's contacts load asynchronously; the test has put two on the account.
		TestSupport.waitFor(() -> list.getCount() == 2);
		shadowOf(list).performItemClick(row);
		assertTrue(contacts.isFinishing());
		// Robolectric does not route the result between activities, so the contacts activity's
		// result is handed to the main screen by hand.
		shadowOf(main).receiveResult(pick.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		shadowOf(getMainLooper()).idle();
		return shadowOf(contacts).getResultIntent().getStringExtra("name");
	}

	@Test
	public void smsAddsRecipientsPickedFromContactsToTypedOne() {
		TestSupport.registerAndLogIn();
		ServiceServer.Account account = server.account(TestSupport.EMAIL);
		account.contacts.put(7, new String[] { "Bob", "Ray", "81-90-1234-5678", "bob@example.com" });
		account.contacts.put(8, new String[] { "Ann", "Lee", "4477123", "ann@example.com" });
		main = start();
		open(R.id.sms);
		((EditText) main.findViewById(R.id.smsno)).setText("4915123456789");
		assertEquals("Bob Ray", pickContact(0));
		assertEquals("Ann Lee", pickContact(1));
		// The typed number is kept, and each pick is appended with a trailing comma and its dashes
		// dropped: 81-90-1234-5678 becomes 819012345678.
		assertEquals("4915123456789,819012345678,4477123,", ((EditText) main.findViewById(R.id.smsno)).getText().toString());
		((EditText) main.findViewById(R.id.smsno)).setText("4477123,");
		pickContact(0);
		// The typed text already ends in a comma, so the pick is appended directly.
		assertEquals("4477123,819012345678,", ((EditText) main.findViewById(R.id.smsno)).getText().toString());
		((EditText) main.findViewById(R.id.smsno)).setText("");
		pickContact(1);
		// From an empty field, one pick gives just that number and a comma.
		assertEquals("4477123,", ((EditText) main.findViewById(R.id.smsno)).getText().toString());
		((EditText) main.findViewById(R.id.smsno)).setText("1,2,3,4,5,6,7,8,9,10,11");
		pickContact(1);
		// With eleven numbers already in the field, the pick is not added.
		assertEquals("1,2,3,4,5,6,7,8,9,10,11,", ((EditText) main.findViewById(R.id.smsno)).getText().toString());
		open(R.id.sms);
		// Opening SMS again creates a new fragment, so the field starts empty.
		assertEquals("", ((EditText) main.findViewById(R.id.smsno)).getText().toString());
	}

	@Test
	public void logOutClosesAppAndNextStartShowsLogin() {
		TestSupport.registerAndLogIn();
		main = start();
		open(R.id.settings);
		ListView menu = (ListView) main.findViewById(R.id.account);
		// Position 12 is checked by its label before the click, so a reordered menu fails here and
		// not in a confusing later assertion.
		assertEquals("Log Out", ((Map<?, ?>) menu.getItemAtPosition(12)).get("acc_item"));
		shadowOf(menu).performItemClick(12);
		assertTrue(main.isFinishing());
		// Logging out also stops the SIP manager.
		assertFalse(LinphoneManager.isInstanciated());
		// Logging out clears the first-launch flag, so the next start opens setup again.
		assertStartsLogin(start());
	}
}
