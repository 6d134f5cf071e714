/*
 * Contact that also keeps first name, last name, email and server ID as separate fields. The
 * constructor passes the parent a display name joined as first + " " + last, for example "Ann
 * Lee"; the setters change only these fields, so that joined name is not rebuilt. A null part
 * shows up in the joined name as "null".
 */
package com.bramelio.dialer.contacts.favorites.utils;

import android.net.Uri;

public class BrameLioContact extends Contact {

	private String firstName;
	private String lastName;
	private String email;
	private String serverID;

	public BrameLioContact(String firstName, String lastName, String number,
			Uri photoUri, long id, String email, String serverID) {
		super(firstName + " " + lastName, number, photoUri, id);
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.serverID = serverID;

	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setEmailID(String email) {
		this.email = email;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getServerID() {
		return serverID;
	}

	public String getEmail() {
		return email;
	}

}
