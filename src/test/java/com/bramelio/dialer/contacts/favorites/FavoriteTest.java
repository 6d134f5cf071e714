/*
 * Drives the favourites screen of LinphoneActivity against a ServiceServer on which the test
 * account already has one favourite, Bob Ray. setUp installs PhoneContacts as the phone's contacts
 * provider, opens the favourites and waits until the list has loaded that one row. Tests build
 * rows straight from the list adapter and add favourites through choose, which picks a source in
 * the "Choose contact from" dialog and returns the intent that was started for a result. Each test
 * then checks what the app shows as toasts, rows or call logs, and what the server account now
 * stores.
 */
package com.bramelio.dialer.contacts.favorites;

import static com.bramelio.dialer.TestSupport.waitFor;
import static com.bramelio.dialer.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelio.dialer.LinphoneActivity;
import com.bramelio.dialer.LinphoneManager;
import com.bramelio.dialer.LinphoneUtils;
import com.bramelio.dialer.R;
import com.bramelio.dialer.TestSupport;
import com.bramelio.dialer.contacts.BrameLioContactsActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	/**
	 * A single row from the phone's list of numbers; PhoneContacts answers a query for exactly
	 * this URI with Cy Dee's number.
	 */
	private static final Uri PICKED = ContentUris.withAppendedId(Phone.CONTENT_URI, 7);

	/** The phone's contacts: the picked one has a number; Bob Ray (id 9) has a photo. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Static so the test can reach the provider instance that Robolectric creates; it records
		 * every cursor handed out so listsTheFavourites can check that each one was closed.
		 */
		static final List<Cursor> cursors = new ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor needs column names, so a query with no projection gets a single "_id"
			// column.
			MatrixCursor c = new MatrixCursor(projection != null ? projection : new String[] { "_id" });
			// addRow with an array throws IllegalArgumentException unless the array has as many
			// values as there are columns, so a query for PICKED must ask for three columns; the
			// values fill them by position.
			if (uri.equals(PICKED)) {
				c.addRow(new Object[] { "+44 7700 900777", "Cy Dee", 7 });
			} else if (uri.toString().endsWith("447700900123") || String.valueOf(selection).startsWith("contact_id=9 ")) {
				// This matches a lookup that ends with Bob Ray's number or a selection on
				// contact_id 9. Every column is filled with 9, so any id the app reads from this
				// row (contact, photo) is 9, which is why the photo is registered under
				// contacts/9/photo.
				c.addRow(Collections.nCopies(c.getColumnCount(), 9).toArray());
			}
			// Empty cursors are recorded as well, because they must be closed too.
			cursors.add(c);
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private ServiceServer server;
	private ServiceServer.Account account;
	/**
	 * Kept so tests can recreate the activity; main must then be reassigned, because the old
	 * instance is destroyed.
	 */
	private ActivityController<LinphoneActivity> controller;
	private LinphoneActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.registerAndLogIn();
		account = server.account(TestSupport.EMAIL);
		// Stored before the activity starts, so the first load already returns it.
		account.favourites.put(60, new String[] { "Bob Ray", "447700900123" });
		// Routes every query the app makes on the contacts authority to PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// The list is static and would otherwise keep cursors from an earlier test.
		PhoneContacts.cursors.clear();
		controller = Robolectric.buildActivity(LinphoneActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.fav).performClick();
		waitFor(() -> count() == 1);
	}

	@After
	public void tearDown() {
		TestSupport.tearDown(server);
	}

	/**
	 * Gives -1 while the list or its adapter is missing, so waiting for 0 (see
	 * deletesAFavouriteAfterYes) means an empty loaded list, not a screen still being built.
	 */
	private int count() {
		ListView list = main.findViewById(android.R.id.list);
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/**
	 * Passing no convertView makes the adapter build a new row from its current data; i must be
	 * below count().
	 */
	private View row(int i) {
		ListView list = main.findViewById(android.R.id.list);
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Add, then a choice in "Choose contact from", maybe after a recreate; gives the intent started for the result. */
	private Intent choose(int button, boolean recreate) {
		main.findViewById(R.id.add).performClick();
		// Runs what the click posted, so the dialog is showing before it is searched for.
		shadowOf(Looper.getMainLooper()).idle();
		if (recreate) {
			main = controller.recreate().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = null;
		// After a recreate, getShownDialogs can still hold the old activity's dialog, so only a
		// showing dialog that has the button counts; when several match, the last one wins.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(button) != null)
				dialog = (AlertDialog) d;
		assertEquals("Choose contact from", shadowOf(dialog).getTitle().toString());
		dialog.findViewById(button).performClick();
		// The caller answers this intent with receiveResult, as the picker would.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	@Test
	public void listsTheFavourites() {
		// An array, because the anonymous stream below can only capture an effectively final
		// local.
		boolean[] closed = { false };
		shadowOf(main.getContentResolver()).registerInputStream(Uri.parse("content://com.android.contacts/contacts/9/photo"),
				new ByteArrayInputStream(new byte[0]) {
					public void close() {
						closed[0] = true;
					}
				});
		assertEquals("Bob Ray", text(row(0), R.id.fav_name));
		assertEquals("447700900123", text(row(0), R.id.fav_num));
		// The zero-byte photo stream must have been closed by the time the row is built.
		assertTrue(closed[0]);
		for (Cursor c : PhoneContacts.cursors)
			assertTrue(c.isClosed());
	}

	@Test
	public void keepsTheListWhenTheScreenIsRecreatedWhileItLoads() {
		CountDownLatch hold = new CountDownLatch(1);
		// Blocks AsyncTask.SERIAL_EXECUTOR until the latch opens, so work queued on it after this
		// point, such as the load started by the click, cannot run before the recreate.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		main.findViewById(R.id.fav).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main = controller.recreate().get();
		// Released only after the recreate, so the held load finishes while the new activity is
		// current; count() then reads that new instance.
		hold.countDown();
		waitFor(() -> count() == 1);
	}

	@Test
	public void addsFromThePhoneAndFromTheServiceContacts() {
		Intent pick = choose(R.id.contact_local, false);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
		waitForToast("Cy Dee added to favourites");

		// Recreating while the dialog is open checks that the choice still works from the rebuilt
		// activity.
		Intent contacts = choose(R.id.contact_bramelio, true);
		assertEquals(BrameLioContactsActivity.class.getName(), contacts.getComponent().getClassName());
		shadowOf(main).receiveResult(contacts, Activity.RESULT_OK,
				new Intent().putExtra("name", "Dan & Lee").putExtra("number", "+44 7700 900555"));
		waitForToast("Dan & Lee added to favourites");
		// The server stores digits only ("+44 7700 900555" becomes 447700900555) and keeps
		// favourites in insertion order, so index 0 is the seeded Bob Ray. The "&" in the name
		// arrives whole only if the app encodes it, because the server splits the query on "&".
		assertEquals("[Cy Dee, 447700900777]", Arrays.toString(account.favourites.values().toArray(new String[0][])[1]));
		assertEquals("[Dan & Lee, 447700900555]", Arrays.toString(account.favourites.values().toArray(new String[0][])[2]));
	}

	@Test
	public void deletesAFavouriteAfterYes() {
		row(0).findViewById(R.id.fav_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForToast("Bob Ray removed from favourites");
		// Waits for the reloaded list to be empty, not merely missing (-1).
		waitFor(() -> count() == 0);
		assertEquals(0, account.favourites.size());
	}

	@Test
	public void callsAFavouriteBySipOrThroughTheAccessNumber() {
		row(0).findViewById(R.id.fav_imb).performClick();
		// Call logs list the newest call first.
		assertEquals("sip:447700900123@sip.dialer.example:5090",
				LinphoneManager.getLc().getCallLogs()[0].getTo().asStringUriOnly());

		LinphoneUtils.getSPEditor(main).putString("Call", "callthrough").commit();
		row(0).findViewById(R.id.fav_imb).performClick();
		// This toast is expected for the country the account got at registration; the next line
		// gives it a country from the server's table.
		waitForToast("Invalid Country name.Please correct your Country name");
		account.country = "United Kingdom";
		row(0).findViewById(R.id.fav_imb).performClick();
		// The call starts only after a request to the server, so the test waits for it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// 442079460140 is the access number the server gives for "United Kingdom".
		assertEquals("tel:442079460140", call.getDataString());
		// Still one log: calling through the access number does not place a SIP call.
		assertEquals(1, LinphoneManager.getLc().getCallLogs().length);
	}
}
