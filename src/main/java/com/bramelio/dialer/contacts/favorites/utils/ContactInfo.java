/*
 * Looks up a phone number in the device contacts when constructed and keeps the matching contact's
 * ID, display name and stored number. If several rows match, the loop keeps the last one. If none
 * match, name stays null, ID stays 0 and the number stays as passed in. getPhotoUri uses that ID
 * to check the Data table for a photo row and builds a photo URI only when one exists.
 */
package com.bramelio.dialer.contacts.favorites.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

/**
 * Opens the content URI for contacts using the number
 */
public class ContactInfo {

	private Context context;
	private long id;
	private String name;

	public ContactInfo(String number, Context context) {
		this.number = number;
		this.context = context;
		// The lookup runs on the calling thread as part of construction.
		getDataFromNumber();
	}

	public void getDataFromNumber() {

		// PhoneLookup matches numbers by phone-number rules rather than exact text, so differently
		// formatted forms can still match.
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));

		ContentResolver contentResolver = context.getContentResolver();

		Cursor contactLookup = contentResolver.query(uri, new String[] {
				BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup.NUMBER,
				ContactsContract.PhoneLookup.TYPE }, null, null, null);

		while (contactLookup.moveToNext()) {
			id = contactLookup.getLong(contactLookup
					.getColumnIndex(BaseColumns._ID));
			name = contactLookup.getString(contactLookup
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			// The passed-in number is replaced by the form stored in contacts, so getNumber
			// returns that form after a match.
			number = contactLookup
					.getString(contactLookup
							.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));

		}

		contactLookup.close();
	}

	public Uri getPhotoUri() {
		try {
			ContentResolver cr = context.getContentResolver();
			Cursor cur = cr
					.query(ContactsContract.Data.CONTENT_URI,
							null,
							ContactsContract.Data.CONTACT_ID
									+ "="
									+ getID()
									+ " AND "
									+ ContactsContract.Data.MIMETYPE
									+ "='"
									+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
									+ "'", null, null);
			if (cur != null) {
				// moveToFirst returns true only if at least one photo row exists for the contact.
				boolean hasPhoto = cur.moveToFirst();
				cur.close();
				if (!hasPhoto) {
					return null; // no photo
				}
			} else {
				return null; // error in cursor process
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// For ID 42 this gives the contacts URI with "/42/photo" appended.
		Uri person = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI,
				getID());
		return Uri.withAppendedPath(person,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}

	private String number;

	public String getName() {
		return name;
	}

	public long getID() {
		return id;
	}

	public String getNumber() {
		return number;
	}

}
