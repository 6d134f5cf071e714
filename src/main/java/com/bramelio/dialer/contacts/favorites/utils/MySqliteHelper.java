/*
 * Opens Favourites.db with a single favourites table made of an autoincrement _id, an optional
 * name and a required number. UNIQUE on number with ON CONFLICT IGNORE turns the insert of an
 * existing number into a silent no-op.
 */
package com.bramelio.dialer.contacts.favorites.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteHelper extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "Favourites.db";

	// Table Name
	public static final String TABLE_NAME = "favourites";

	// Table Columns
	public static final String NAME = "name";
	public static final String PHONE_NUMBER = "number";
	public static final String PHOTO_URI = "photo";
	public static final String COLUMN_ID = "_id";

	// Creating table
	private static final String CREATE_DATABASE = "create table if not exists "
			+ TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + NAME + " text, "
			+ PHONE_NUMBER + " text not null, UNIQUE(" + PHONE_NUMBER
			+ ") On Conflict ignore);";

	public MySqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DATABASE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped and recreated, so all stored favourites are lost whenever
		// DATABASE_VERSION increases.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);

	}
}
