/*
 * Wraps the favourites table. A caller opens a writable or readable handle, runs inserts, deletes,
 * updates or queries through the shared database field, then closes it. Every data method uses
 * that field, so it must come after openDatabase or openReadableDatabase. getCallList turns any
 * row cursor into Contact objects and closes the cursor, so output from getAllRows or getRow can
 * be passed to it directly.
 */
package com.bramelio.dialer.contacts.favorites.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FavoritesHelper {
	// Database fields

	/* Data access */
	private MySqliteHelper dbHelper;
	private SQLiteDatabase database;

	private Context context;

	public FavoritesHelper(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		dbHelper = new MySqliteHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	public void openReadableDatabase() {
		dbHelper = new MySqliteHelper(context);
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * Closes the database before its helper; calling this before either open method throws
	 * NullPointerException.
	 */
	public void closeDatabase() {
		database.close();
		dbHelper.close();
	}

	/* Inserting a "row" */
	public Boolean insertRow(Contact contact) {
		ContentValues values = new ContentValues();
		values.put(MySqliteHelper.NAME, contact.getName());
		values.put(MySqliteHelper.PHONE_NUMBER, contact.getNumber());
		// The insert's result is ignored. Because the number column is UNIQUE with ON CONFLICT
		// IGNORE, a repeated number adds nothing and this method still returns true.
		database.insert(MySqliteHelper.TABLE_NAME, null, values);
		return true;

	}

	/* Deleting a "row" */
	public void deleteRow(long rowId) {

		database.delete(MySqliteHelper.TABLE_NAME, MySqliteHelper.COLUMN_ID
				+ " = ?", new String[] { Long.toString(rowId) });
	}

	/* Getting all "rows" */
	public Cursor getAllRows() {
		return database.rawQuery("select * from favourites;", null);
	}

	/* Getting single "row" by its _id */
	public Cursor getRow(int rowId) {

		// rowId is an int and is concatenated straight into the SQL.
		return database.rawQuery("select * from favourites Where _id = "
				+ rowId + ";", null);
	}

	/* used to store all value in the Favourite List...(as Custom Object) */
	public ArrayList<Contact> getCallList(Cursor cursor) {
		if (cursor != null) {
			ArrayList<Contact> temp = new ArrayList<Contact>();
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor
						.getColumnIndex(MySqliteHelper.NAME));
				int id = cursor.getInt(cursor
						.getColumnIndex(MySqliteHelper.COLUMN_ID));
				String number = cursor.getString(cursor
						.getColumnIndex(MySqliteHelper.PHONE_NUMBER));
				// This Contact constructor takes the ID second, in a different order from the
				// columns read above.
				Contact info = new Contact(name, id, number);
				temp.add(info);
			}
			cursor.close();
			return temp;
		}
		// A null cursor yields null, not an empty list.
		return null;
	}

	/* Updating a single "row" */
	public void update_Row(Contact contact, int rowId) {

		ContentValues values = new ContentValues();
		values.put(MySqliteHelper.NAME, contact.getName());
		values.put(MySqliteHelper.PHONE_NUMBER, contact.getNumber());
		database.update(MySqliteHelper.TABLE_NAME, values,
				MySqliteHelper.COLUMN_ID + " = ?",
				new String[] { Integer.toString(rowId) });

	}

	public int getNumberOfRows() {
		return (int) DatabaseUtils.queryNumEntries(database,
				MySqliteHelper.TABLE_NAME);
	}

	/* To get the Row ID of last Inserted Row */
	public int getLastRowID() {
		Cursor row = database.rawQuery("SELECT "
				+ MySqliteHelper.COLUMN_ID + " FROM  "
				+ MySqliteHelper.TABLE_NAME + " ORDER BY "
				+ MySqliteHelper.COLUMN_ID + " DESC LIMIT 1;", null);
		// Returns the highest _id, or 0 when the table is empty; with AUTOINCREMENT that is the
		// most recent insert.
		int id = row.moveToNext() ? row
				.getInt(row.getColumnIndex(MySqliteHelper.COLUMN_ID)) : 0;
		row.close();
		return id;
	}

}
