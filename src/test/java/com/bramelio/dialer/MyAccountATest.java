/*
 * Drives the My Account screens of LinphoneActivity under Robolectric against a local
 * ServiceServer, checking what each menu row shows and what it changes on the server's Account
 * record. setUp starts the server, registers and logs in the test account and sets the static
 * MYACCOUNT flag, and only then builds the activity, so the activity starts with that state in
 * place. Each test opens a row through openRow, then types, clicks and polls with
 * TestSupport.waitFor, because the app's requests are answered on other threads. The Account
 * object is read and written directly to set balances and passwords and to check results.
 */
package com.bramelio.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelio.dialer.api.MyArrayAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneAuthInfo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class MyAccountATest {

	/**
	 * Aliases of the credentials that TestSupport registers on the server, so the asserts compare
	 * against what the app logged in with.
	 */
	private static final String EMAIL = TestSupport.EMAIL, PASSWORD = TestSupport.PASSWORD;

	private ServiceServer server;
	private ServiceServer.Account account;
	private LinphoneActivity activity;

	@Before
	public void setUp() throws Exception {
		// MYACCOUNT is static and opening a sub-screen clears it, so it is set before the activity
		// is built.
		LinphoneActivity.MYACCOUNT = true;
		server = TestSupport.startServer();
		TestSupport.registerAndLogIn();
		account = server.account(EMAIL);
		// Built after login, so the activity starts with the stored account and a running
		// LinphoneManager.
		activity = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown(server);
		// Restores the static flag for the next test, since a test can leave it false by ending
		// inside a sub-screen.
		LinphoneActivity.MYACCOUNT = true;
	}

	/** Opens My Account and clicks its menu row. */
	private void openRow(int row) {
		// Idling the main looper runs the posted screen change, so the account list exists before
		// the row click that follows.
		activity.findViewById(R.id.settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) activity.findViewById(R.id.account)).performItemClick(null, row, row);
	}

	private TextView text(int id) {
		return activity.findViewById(id);
	}

	private void type(int id, String value) {
		text(id).setText(value);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String shown(int id) {
		return text(id).getText().toString();
	}

	private AlertDialog waitForDialog() {
		// Polls because the dialog is built only after the server's reply arrives.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void profileShowsAndUpdatesTheAccount() {
		// Set before opening, so the profile shows 2.5 formatted with two decimals as 2.50 after
		// the currency sign.
		account.balance = 2.5;
		openRow(0);
		TestSupport.waitFor(() -> activity.findViewById(R.id.fname) != null);
		assertEquals("Ann", shown(R.id.fname));
		assertEquals("Lee", shown(R.id.lname));
		assertEquals(EMAIL, shown(R.id.email));
		assertEquals("4477001", shown(R.id.phone));
		assertEquals("UK", shown(R.id.country));
		assertEquals(LinphoneUtils.currency + "2.50", shown(R.id.balance));
		assertEquals(account.sipUser, shown(R.id.sipid));
		// Only city and address are changed; the first-name check at the end shows untouched
		// fields are sent back as they were.
		click(R.id.update);
		type(R.id.city, "Leeds");
		type(R.id.address, "12 High Street");
		click(R.id.button2);
		TestSupport.waitForToast("Profile updated");
		assertEquals("Leeds", account.city);
		assertEquals("12 High Street", account.address);
		assertEquals("Ann", account.firstname);
	}

	@Test
	public void rateCheckerShowsTheRatesOfAChosenCountry() {
		openRow(1);
		TestSupport.waitFor(() -> activity.findViewById(R.id.listView1) != null);
		// Clicked while the code field is empty; the toast is checked without waiting, so the
		// blank check runs before any request.
		click(R.id.button1);
		assertTrue(ShadowToast.showedToast("Country code Field cannot be blank"));
		ListView countries = activity.findViewById(R.id.listView1);
		// Five countries are listed; picking position 1 fills the code field with 44.
		assertEquals(5, countries.getAdapter().getCount());
		click(R.id.addCountry);
		assertEquals(View.VISIBLE, countries.getVisibility());
		countries.performItemClick(null, 1, 1);
		assertEquals("44", shown(R.id.editText1));
		click(R.id.button1);
		// The rates come back from the server and are shown in an alert dialog whose title and
		// message are checked.
		AlertDialog rates = waitForDialog();
		assertEquals("Rates for United Kingdom", shadowOf(rates).getTitle().toString());
		assertEquals("Call Rates:" + LinphoneUtils.currency + "0.012/min\nSMS Rates:" + LinphoneUtils.currency
				+ "0.040/SMS", shadowOf(rates).getMessage().toString());
	}

	@Test
	public void changePasswordChecksTheOldOneAndGivesTheNewOneToSip() {
		openRow(2);
		// A wrong old password and a mismatched confirmation are both refused at once, as their
		// toasts are checked without waiting.
		type(R.id.oldpswd, "wrong");
		type(R.id.newpswd, "fresh22");
		type(R.id.confpswd, "fresh22");
		click(R.id.submitpwd);
		assertTrue(ShadowToast.showedToast("Invalid old password"));
		type(R.id.oldpswd, PASSWORD);
		type(R.id.confpswd, "fresh23");
		click(R.id.submitpwd);
		assertTrue(ShadowToast.showedToast("New Password and Confirm Password must be same!"));
		type(R.id.confpswd, "fresh22");
		// The server now holds another password, so it refuses the change and the stored SIP
		// password must stay the old one.
		account.password = "changed elsewhere";
		click(R.id.submitpwd);
		TestSupport.waitForToast("Wrong username or password");
		assertEquals(PASSWORD, LinphoneUtils.getPrefText(activity, R.string.pref_passwd_key));
		account.password = PASSWORD;
		// Reopens the screen before the attempt that succeeds.
		openRow(2);
		type(R.id.oldpswd, PASSWORD);
		// The ampersand checks that the new password reaches the server intact inside the request.
		type(R.id.newpswd, "fresh&22");
		type(R.id.confpswd, "fresh&22");
		click(R.id.submitpwd);
		TestSupport.waitForToast("Password changed");
		assertEquals("fresh&22", account.password);
		assertEquals("fresh&22", LinphoneUtils.getPrefText(activity, R.string.pref_passwd_key));
		// The first auth info of the running core must carry the new password too, not only the
		// preferences.
		LinphoneAuthInfo auth = LinphoneManager.getLc().getAuthInfosList()[0];
		assertEquals("fresh&22", auth.getPassword());
		// Loading the profile afterwards shows that later requests work with the new password.
		openRow(0);
		TestSupport.waitFor(() -> activity.findViewById(R.id.fname) != null);
		assertEquals("Ann", shown(R.id.fname));
	}

	@Test
	public void addCreditOpensTheAccountsCreditPage() {
		openRow(3);
		TestSupport.waitFor(() -> activity.findViewById(R.id.webView1) != null);
		WebView web = activity.findViewById(R.id.webView1);
		// The expected address is ADD_CREDIT_WEBURL filled with the URL-encoded email and the
		// password as it is.
		assertEquals(String.format(LinphoneUtils.ADD_CREDIT_WEBURL, Uri.encode(EMAIL), PASSWORD), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void creditHistoryListsThePaidActions() {
		account.balance = 1;
		// Sends one SMS straight through the HTTP helper, paid from the balance of 1, so the
		// history has exactly one entry.
		LinphoneUtils.getResponseString(String.format(LinphoneUtils.SEND_SMS, EMAIL, PASSWORD, "111", "Hi"));
		openRow(4);
		// Waits for the adapter type, because the same list shows the menu until the history
		// replaces its adapter.
		TestSupport.waitFor(() -> ((ListView) activity.findViewById(R.id.account)).getAdapter() instanceof MyArrayAdapter);
		ListView list = activity.findViewById(R.id.account);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("SMS to 111", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		// The single SMS shows as a debit with a leading minus sign.
		assertEquals("-" + LinphoneUtils.currency + "0.02", ((TextView) row.findViewById(R.id.dur)).getText().toString());
	}

	@Test
	public void creditExpressOffersToCreateAnUnknownCallerId() {
		account.balance = 5;
		openRow(5);
		// The caller ID and amount go into fields whose ids are shared with the password screen.
		type(R.id.oldpswd, "4477123");
		type(R.id.newpswd, "2");
		click(R.id.submitpwd);
		AlertDialog offer = waitForDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("Caller ID 4477123 is not registered"));
		// Accepting the offer creates the caller ID and moves the amount to it.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("Caller ID 4477123 now holds $2.00");
		// A balance of 5 minus the 2 given to the new caller ID leaves 3.
		assertEquals(3.0, account.balance, 0.001);
	}

	@Test
	public void backInASubScreenReturnsToTheMenu() {
		openRow(2);
		// Opening a sub-screen clears the static flag.
		assertFalse(LinphoneActivity.MYACCOUNT);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LinphoneActivity.MYACCOUNT);
		// The first back restores the thirteen-row menu and keeps the activity open; only the
		// second back finishes it.
		assertEquals(13, ((ListView) activity.findViewById(R.id.account)).getAdapter().getCount());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
