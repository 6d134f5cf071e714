/*
 * Tests the contacts screen, BrameLioContactsActivity, against a local ServiceServer that setUp
 * seeds with two contacts under keys 50 and 51. open builds the activity either from the intent
 * LinphoneActivity starts when its contacts view is clicked, or from a plain intent used for
 * picking, and waits until the server list shows two rows. Tests then tap, add, edit and delete
 * rows, checking both the list and the account's contacts map. controller is kept in a field so a
 * test can recreate the activity and check the list and form survive it.
 */
package com.bramelio.dialer.contacts;

import static com.bramelio.dialer.TestSupport.waitFor;
import static com.bramelio.dialer.TestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelio.dialer.LinphoneActivity;
import com.bramelio.dialer.LinphoneManager;
import com.bramelio.dialer.LinphoneUtils;
import com.bramelio.dialer.R;
import com.bramelio.dialer.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private ServiceServer server;
	private ServiceServer.Account account;
	private ActivityController<BrameLioContactsActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.registerAndLogIn();
		account = server.account(TestSupport.EMAIL);
		// The number has spaces and a plus sign; calling it shows how the dialled address is
		// formed.
		account.contacts.put(50, new String[] { "Bob", "Ray", "+44 7700 900123", "bob@example.com" });
		account.contacts.put(51, new String[] { "Cy", "Dee", "447700900777", "" });
	}

	@After
	public void tearDown() {
		TestSupport.tearDown(server);
	}

	/** Opens the contacts from the main menu (calls) or for a pick (returns), once the list shows. */
	private BrameLioContactsActivity open(boolean fromMenu) {
		Intent intent = new Intent(TestSupport.context(), BrameLioContactsActivity.class);
		if (fromMenu) {
			LinphoneActivity main = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
			main.findViewById(R.id.contacts).performClick();
			intent = shadowOf(main).getNextStartedActivity();
		}
		controller = Robolectric.buildActivity(BrameLioContactsActivity.class, intent).setup();
		BrameLioContactsActivity a = controller.get();
		// count gives -1 until the list and its adapter exist, so the wait covers loading as well.
		waitFor(() -> count(a) == 2);
		return a;
	}

	private static int count(Activity a) {
		ListView list = a.findViewById(R.id.contacts_server_list);
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static View row(Activity a, int i) {
		ListView list = a.findViewById(R.id.contacts_server_list);
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void fill(Activity a, String... values) {
		// Values are given as first name, last name, email and mobile, while the server stores
		// first, last, number and email.
		int[] ids = { R.id.contact_first_name, R.id.contact_last_name, R.id.contact_email, R.id.contact_mobile_number };
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
	}

	@Test
	public void listsTheContactsAndCallsOrReturnsTheTappedOne() {
		open(true);
		// Recreating checks the list loads again after a configuration change.
		BrameLioContactsActivity a = controller.recreate().get();
		waitFor(() -> count(controller.get()) == 2);
		View row = row(a, 0);
		assertEquals("Bob Ray", text(row, R.id.eag_name));
		assertEquals("+44 7700 900123", text(row, R.id.eag_num));
		assertEquals("bob@example.com", text(row, R.id.eag_email));
		assertEquals("Cy Dee", text(row(a, 1), R.id.eag_name));
		// Opened from the menu, a tap places a call and finishes; the dialled address keeps the
		// plus but drops the spaces.
		a.<ListView>findViewById(R.id.contacts_server_list).performItemClick(row, 0, 0);
		assertTrue(a.isFinishing());
		assertEquals("sip:+447700900123@sip.dialer.example:5090",
				LinphoneManager.getLc().getCallLogs()[0].getTo().asStringUriOnly());

		// Opened for a pick, a tap returns name and number as the result and places no call, so
		// one call log remains.
		a = open(false);
		a.<ListView>findViewById(R.id.contacts_server_list).performItemClick(row(a, 1), 1, 1);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("Cy Dee", shadowOf(a).getResultIntent().getStringExtra("name"));
		assertEquals("447700900777", shadowOf(a).getResultIntent().getStringExtra("number"));
		assertEquals(1, LinphoneManager.getLc().getCallLogs().length);
	}

	@Test
	public void addsAndEditsAContactOnTheService() {
		BrameLioContactsActivity a = open(true);
		View button = a.findViewById(R.id.add_bramelio_contact);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A first name of one space is refused with a toast.
		fill(a, " ", "Lee", "dan@example.com", "447700900555");
		button.performClick();
		waitForToast("Invalid input data");
		fill(a, "Dan", "Lee", "dan@example.com", "447700900555");
		button.performClick();
		waitFor(() -> count(a) == 3);
		assertEquals("Dan Lee", text(row(a, 2), R.id.eag_name));
		// The new contact is the third value of the server's map, with its number before its
		// email.
		assertArrayEquals(new String[] { "Dan", "Lee", "447700900555", "dan@example.com" },
				account.contacts.values().toArray(new String[0][])[2]);

		row(a, 2).findViewById(R.id.eag_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating after pressing edit checks the form still holds the contact being edited.
		BrameLioContactsActivity b = controller.recreate().get();
		assertEquals("Dan", b.<EditText>findViewById(R.id.contact_first_name).getText().toString());
		b.<EditText>findViewById(R.id.contact_mobile_number).setText("447700900556");
		b.findViewById(R.id.add_bramelio_contact).performClick();
		waitFor(() -> count(b) == 3 && text(row(b, 2), R.id.eag_num).equals("447700900556"));
		// The edit replaces the contact, so the map still has three entries.
		assertEquals(3, account.contacts.size());
		assertEquals("447700900556", account.contacts.values().toArray(new String[0][])[2][2]);
	}

	private static void delete(Activity a, int i) {
		row(a, i).findViewById(R.id.eag_del).performClick();
		// The negative button is the one that carries out the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void deletesAContactAfterYesAndTellsWhenItIsAlreadyGone() {
		// A password with an ampersand and a space, set on the server and in preferences, must
		// reach the server intact for the deletes to succeed.
		account.password = "se&cret 1";
		LinphoneUtils.getSPEditor(TestSupport.context()).putString(TestSupport.context().getString(R.string.pref_passwd_key),
				account.password).commit();
		BrameLioContactsActivity a = open(true);
		// Removed on the server only, so the list still shows it and the delete is answered with
		// No such contact.
		account.contacts.remove(51);
		delete(a, 1);
		waitForToast("No such contact");
		account.contacts.put(52, new String[] { "Eve", "Fox", "447700900888", "" });
		a = open(true);
		delete(a, 0);
		waitForToast("Contact deleted");
		// Only key 52 remains, and the list drops the deleted row.
		assertEquals("[52]", account.contacts.keySet().toString());
		assertEquals(1, count(a));
		assertEquals("Eve Fox", text(row(a, 0), R.id.eag_name));

		// With the server stopped the delete fails, and after its progress dialog closes the row
		// is still listed.
		server.stop();
		delete(a, 0);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, count(a));
	}
}
