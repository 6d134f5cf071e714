// Stand-in for the SIP library: plain Java, state in memory, no network.
package org.linphone.core;

public class LinphoneAuthInfo {
	private final String username;
	private final String password;

	public LinphoneAuthInfo(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
