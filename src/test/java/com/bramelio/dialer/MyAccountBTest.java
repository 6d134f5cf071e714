/*
 * Drives the remaining My Account rows of LinphoneActivity against a local ServiceServer, checking
 * both the screens and the server's Account record. Rows are reached by index through openRow,
 * which clicks the settings view and picks a row in the R.id.account list; sub-screens reuse that
 * list id, so pick serves them too. Most actions show a ProgressDialog while a request runs on
 * another thread, and awaitReply waits for it to close. screen flattens every visible text under
 * R.id.placeholder into one string, so tests can check contents with contains. setUp clears the
 * static didNumber and MYACCOUNT state before building the activity.
 */
package com.bramelio.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServiceServer;

/** My Account, second part: recharge, call setting, referrals, SIM cards, virtual numbers. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountBTest {

	/**
	 * Positions of the rows in the My Account menu list.
	 */
	private static final int RECHARGE = 6, CALL_SETTING = 7, REFER = 8, SIM = 9, FORWARDING = 10, SIM_HISTORY = 11;
	/**
	 * A virtual number the server lists for sale and a destination to forward it to.
	 */
	private static final String DID = "442033000101", DEST = "447700900123";

	private ServiceServer server;
	private ServiceServer.Account account;
	private LinphoneActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		LinphoneActivity.MYACCOUNT = true;
		// didNumber is static and would otherwise carry a number chosen in an earlier test into
		// this one.
		MyAccount.didNumber = null;
		TestSupport.registerAndLogIn();
		account = server.account(TestSupport.EMAIL);
		activity = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
		// Runs work the activity posted at startup, so the first click finds its views in place.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown(server);
	}

	@Test
	public void mobileRechargeOffersThePlansTheBalanceAllowsAndRecharges() {
		recharge("447700900123");
		// The number is resolved to its provider and country code by the server's reply.
		assertEquals("O2 UK", text(R.id.provider));
		assertEquals("44", text(R.id.code));
		assertTrue(screen().contains("No rate plan available due to insufficient fund."));

		// At balance 10 the 5 GBP plan is offered but not the 10 GBP one; it costs 7.00 USD, so
		// the recharge leaves 3.
		account.balance = 10;
		recharge("447700900123");
		assertTrue(screen().contains("5 GBP"));
		assertFalse(screen().contains("10 GBP"));
		pick(R.id.ratelist, 0);
		assertEquals("5 GBP", text(R.id.number));
		assertEquals("7.00 USD", text(R.id.rchg_amt));
		click(R.id.rchg);
		awaitReply();
		// The result comes as an alert dialog message, not a toast.
		assertEquals("Recharged Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(3.0, account.balance, 0.001);
	}

	@Test
	public void callSettingKeepsSipOrCallThrough() {
		openRow(CALL_SETTING);
		// SIP is the default; picking call through unchecks it, and saving stores the choice in
		// preferences and flips both server flags.
		assertTrue(((CompoundButton) activity.findViewById(R.id.sipCall)).isChecked());
		click(R.id.callthrough);
		assertFalse(((CompoundButton) activity.findViewById(R.id.sipCall)).isChecked());
		click(R.id.callsetsave);
		TestSupport.waitForToast("Call setting saved: Call through");
		assertEquals("callthrough", LinphoneUtils.getSP(activity).getString("Call", ""));
		assertEquals("NO", account.sip);
		assertEquals("YES", account.callthrough);

		// The second round checks the saved choice is shown again and switches back to SIP.
		openRow(CALL_SETTING);
		assertTrue(((CompoundButton) activity.findViewById(R.id.callthrough)).isChecked());
		click(R.id.sipCall);
		click(R.id.callsetsave);
		TestSupport.waitForToast("Call setting saved: SIP");
		assertEquals("sip", LinphoneUtils.getSP(activity).getString("Call", ""));
		assertEquals("YES", account.sip);
		assertEquals("NO", account.callthrough);
	}

	@Test
	public void referAFriendInvitesByEmailAndSharesTheServersTexts() {
		// Fetches the share texts itself for comparison; split on # they are used, by the asserts
		// below, as index 0 for the chat-app invite, 1 for SMS, 2 for email and 3 for the share
		// intent.
		String[] texts = LinphoneUtils.getResponseString(LinphoneUtils.REFER_A_FRIEND_SHAREDATA).split("#");
		openRow(REFER);
		click(R.id.invite_via_sms); // before the texts have come
		// Until the reply arrives the SMS intent is started with an empty body.
		assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
		// Only after the progress dialog closes are the texts in place for the next click.
		awaitReply();

		click(R.id.invite_via_sms);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals(texts[1], sms.getStringExtra("sms_body"));

		click(R.id.invite_via_whatsapp);
		// Without the package installed the click only toasts; once a package with that name is
		// installed, the next click starts a chooser wrapping an intent aimed at it.
		TestSupport.waitForToast("WhatsApp not Installed");
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		shadowOf(activity.getPackageManager()).installPackage(whatsapp);
		click(R.id.invite_via_whatsapp);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent wa = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", wa.getPackage());
		assertEquals(texts[0], wa.getStringExtra(Intent.EXTRA_TEXT));

		// Registers an activity that answers ACTION_SEND, so the share click can find that package
		// and start its component directly.
		ResolveInfo fb = new ResolveInfo();
		fb.activityInfo = new ActivityInfo();
		fb.activityInfo.name = "com.facebook.composer.ShareHandler";
		fb.activityInfo.packageName = "com.facebook.katana";
		fb.activityInfo.applicationInfo = new ApplicationInfo();
		fb.activityInfo.applicationInfo.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND), fb);
		click(R.id.invite_via_faceb);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.facebook.katana", share.getComponent().getPackageName());
		assertEquals(texts[3], share.getStringExtra(Intent.EXTRA_TEXT));

		click(R.id.invite_via_email);
		assertEquals(texts[2], text(R.id.smsmsg));
		click(R.id.send);
		// A blank address and then one without a domain are both refused at once, before any
		// request.
		assertEquals("Fields cannot be blank", ShadowToast.getTextOfLatestToast());
		type(R.id.smsno, "bob@");
		click(R.id.send);
		assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());
		type(R.id.smsno, "bob@example.com");
		click(R.id.send);
		TestSupport.waitForToast("Invitation sent to bob@example.com");
		// The server stores the invite as the address followed by the email text.
		assertEquals(1, account.referrals.size());
		assertEquals("bob@example.com", account.referrals.get(0)[0]);
		assertEquals(texts[2], account.referrals.get(0)[1]);
	}

	@Test
	public void leavingWhileARequestRunsKeepsTheAppRunning() {
		synchronized (server) { // holds the server's answer until the screen is left
			openRow(SIM);
			// The server is held by the synchronized block, so the request is still waiting when
			// the screen is left for the dialer.
			click(R.id.dialer);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The late answer arrives after the block ends; the app must still be running and the
		// Adress view shown.
		awaitReply();
		assertTrue(activity.findViewById(R.id.Adress).isShown());
	}

	@Test
	public void buySimCardOrdersAPhoneOnceTheBalanceCoversIt() {
		simOrderForm();
		type(R.id.address_et, "1 High St");
		type(R.id.city_et, "Leeds");
		// Leaving state and zip blank is refused at once; with them filled, the default balance is
		// refused by the server and no order is stored.
		click(R.id.Buy_btn);
		assertEquals("Please fill the all fields.", ShadowToast.getTextOfLatestToast());
		type(R.id.state_et, "Yorks");
		type(R.id.zip_et, "LS1");
		click(R.id.Buy_btn);
		awaitReply();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Insufficient balance"));
		assertTrue(account.simOrders.isEmpty());

		// Balance 10 covers the 7.50 order and leaves 2.50.
		account.balance = 10;
		simOrderForm();
		for (int id : new int[] { R.id.address_et, R.id.city_et, R.id.state_et, R.id.zip_et }) {
			type(id, "x");
		}
		click(R.id.Buy_btn);
		TestSupport.waitForToast("SIM card ordered: Travel SIM / SIM only for $7.50");
		assertEquals(1, account.simOrders.size());
		assertEquals(2.5, account.balance, 0.001);
	}

	@Test
	public void simCardHistoryListsTheOrders() {
		// Seeds one order; the history rows show the item, the time and the status in that order.
		account.simOrders.add(new String[] { "2024-05-01 10:00", "Home SIM / Smartphone", "Shipped" });
		openRow(SIM_HISTORY);
		awaitReply();
		assertTrue(screen().contains("Home SIM / Smartphone|2024-05-01 10:00|Shipped|"));
	}

	@Test
	public void callForwardingBuysAVirtualNumber() {
		openRow(FORWARDING);
		awaitReply();
		// With no number owned, update and release are hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.update_did).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.release_did).getVisibility());
		click(R.id.buy_did);
		awaitReply();
		assertTrue(screen().contains("United Kingdom"));
		pick(R.id.account, 1);
		awaitReply();
		// Picking a country lists its numbers with their monthly price.
		assertTrue(screen().contains(DID + "|\u00a33.00/month|"));
		// Picks the number; buying without a destination is then refused at once.
		pick(R.id.account, 0);
		click(R.id.buy_did);
		assertEquals("Please enter destination number", ShadowToast.getTextOfLatestToast());
		// Balance 5 minus the 3.00 monthly price leaves 2.
		account.balance = 5;
		type(R.id.desination_ett, DEST);
		click(R.id.buy_did);
		TestSupport.waitForToast("Number " + DID + " bought; calls go to " + DEST);
		assertEquals(Arrays.asList(DEST), account.dids.get(DID));
		assertEquals(2.0, account.balance, 0.001);
	}

	@Test
	public void callForwardingEditsTheDestinationsAndReleasesTheNumber() {
		// The account starts owning DID with DEST as its only destination.
		account.dids.put(DID, new ArrayList<>(Arrays.asList(DEST)));
		destinations();
		assertTrue(screen().contains("Destination: " + DEST + "|DID: " + DID + "|"));
		type(R.id.desination_ett, "447700900555");
		// buy_did is also the submit button of the destination form.
		click(R.id.buy_did);
		TestSupport.waitForToast("Destination 447700900555 added to " + DID);

		destinations();
		// The long press opens an action dialog; its update button switches the form to replacing
		// an existing destination.
		longPress(0).findViewById(R.id.update).performClick();
		type(R.id.desination_ett, DEST);
		type(R.id.new_desination_ett, "447700900777");
		click(R.id.buy_did);
		TestSupport.waitForToast("Destination " + DEST + " changed to 447700900777");

		destinations();
		// Row 1 is the destination added earlier; deleting it leaves only the changed one.
		longPress(1).findViewById(R.id.delete).performClick();
		TestSupport.waitForToast("Destination 447700900555 removed");
		assertEquals(Arrays.asList("447700900777"), account.dids.get(DID));

		openRow(FORWARDING);
		awaitReply();
		click(R.id.release_did);
		// Release shows the owned numbers in the same list; picking row 0 releases DID.
		pick(R.id.account, 0);
		TestSupport.waitForToast("Number " + DID + " released");
		assertTrue(account.dids.isEmpty());
	}

	/** Asks for the rate plans of a number. */
	private void recharge(String number) {
		openRow(RECHARGE);
		type(R.id.oldpswd, number);
		click(R.id.submitpwd);
		awaitReply();
	}

	/** Buy SIM Card, the first package, its first phone: the address form. */
	private void simOrderForm() {
		openRow(SIM);
		awaitReply();
		assertTrue(screen().contains("Travel SIM|"));
		pick(R.id.account, 0);
		awaitReply();
		// The phone list shows the package total before the phone row is picked.
		assertTrue(screen().contains("Total Amount: \u00a37.50|Phone: SIM only|"));
		pick(R.id.account, 0);
	}

	/** Call Forwarding, Update Destination, the first number: its destinations. */
	private void destinations() {
		openRow(FORWARDING);
		awaitReply();
		click(R.id.update_did);
		pick(R.id.account, 0);
		awaitReply();
	}

	/** Long-presses a row of the list on screen; the action dialog it opens. */
	private Dialog longPress(int row) {
		ListView lv = (ListView) activity.findViewById(R.id.account);
		// Idling lays out the list, because getChildAt returns only rows that have been laid out.
		shadowOf(Looper.getMainLooper()).idle();
		lv.getChildAt(row).performLongClick();
		// The newest dialog is the one the long click opened.
		return ShadowDialog.getLatestDialog();
	}

	/** Opens My Account from the main menu and taps a row of it. */
	private void openRow(int row) {
		click(R.id.settings);
		shadowOf(Looper.getMainLooper()).idle();
		pick(R.id.account, row);
	}

	private void pick(int listId, int row) {
		ListView lv = (ListView) activity.findViewById(listId);
		// The row view is built from the adapter and passed in, so a listener that reads the
		// clicked view gets a real row.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the request that the last click started has its answer shown. */
	private void awaitReply() {
		// Taken right after the click, so the assert fails if the click started no request with a
		// progress dialog.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		TestSupport.waitFor(() -> !progress.isShowing());
	}

	/** The texts shown in My Account, list rows rendered through their adapters, each followed by "|". */
	private String screen() {
		StringBuilder sb = new StringBuilder();
		collect(activity.findViewById(R.id.placeholder), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Hidden views and everything inside them add nothing.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ListView) {
			ListView lv = (ListView) v;
			// A ListView's rows are built from its adapter instead of read from its children, so
			// rows not laid out count too; with no adapter it adds nothing.
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
				collect(lv.getAdapter().getView(i, null, lv), sb);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
