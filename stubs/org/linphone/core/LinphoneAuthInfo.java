// Stand-in for the SIP library: plain Java, state in memory, no network.
package org.linphone.core;

public class LinphoneAuthInfo {
	private final String username;
	private final String password;
	private final String domain;

	public LinphoneAuthInfo(String username, String password, String domain) {
		this.username = username;
		this.password = password;
		this.domain = domain;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getDomain() {
		return domain;
	}
}
