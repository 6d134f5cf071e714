/*
 * Checks FavoritesHelper's SQLite table from start to end: inserting, reading rows back as
 * Contacts through getCallList, updating, deleting, and reading again after closing the database
 * and reopening it as readable. The third insert repeats Bob Ray's number, so the table holds 2
 * rows and its last id is 2, not 3: a number already present is not added twice.
 */
package com.bramelio.dialer.contacts.favorites.utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesHelperTest {

	/**
	 * Flattens a cursor into "id name number;" entries, so a single string compare checks both the
	 * content and the order of the rows.
	 */
	private static String rows(FavoritesHelper helper, Cursor cursor) {
		StringBuilder sb = new StringBuilder();
		for (Contact c : helper.getCallList(cursor)) {
			sb.append(c.getId()).append(' ').append(c.getName()).append(' ').append(c.getNumber()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void keepsFavouritesInSqlite() {
		FavoritesHelper helper = new FavoritesHelper(RuntimeEnvironment.getApplication());
		helper.openDatabase();
		helper.insertRow(new Contact("Bob Ray", 0, "447700900123"));
		helper.insertRow(new Contact("Cy Dee", 0, "447700900777"));
		helper.insertRow(new Contact("Bob again", 0, "447700900123"));
		assertEquals(2, helper.getNumberOfRows());
		assertEquals(2, helper.getLastRowID());
		assertEquals("1 Bob Ray 447700900123;2 Cy Dee 447700900777;", rows(helper, helper.getAllRows()));
		assertEquals("2 Cy Dee 447700900777;", rows(helper, helper.getRow(2)));

		helper.update_Row(new Contact("Cy Dee", 0, "447700900999"), 2);
		helper.deleteRow(1);
		helper.closeDatabase();
		// Reopened read-only to show that the update and delete were written, not just held in the
		// open connection.
		helper.openReadableDatabase();
		assertEquals("2 Cy Dee 447700900999;", rows(helper, helper.getAllRows()));
		assertEquals(1, helper.getNumberOfRows());
		helper.closeDatabase();
	}
}
