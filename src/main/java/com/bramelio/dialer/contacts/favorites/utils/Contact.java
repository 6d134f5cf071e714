package com.bramelio.dialer.contacts.favorites.utils;

import android.net.Uri;

/**
 * A name and number, with the photo of the phone's contact when there is one.
 */
public class Contact {

	private String name;
	private String number;
	private Uri photoUri;
	private long id;

	public Contact(String name, String number, Uri photoUri, long id) {
		this.name = name;
		this.number = number;
		this.photoUri = photoUri;
		this.id = id;
	}

	public Contact(String name, int id, String number) {
		this(name, number, null, id);
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	public long getId() {
		return id;
	}
}
