// Stand-in for the SIP library: plain Java, state in memory, no network.
package org.linphone.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A SIP address sip:user@host[:port]; the domain is the host alone, the port is kept apart. */
public class LinphoneAddress {
	private static final Pattern SIP_URI = Pattern.compile(
			"sip:([A-Za-z0-9._+-]+)@([A-Za-z0-9]([A-Za-z0-9.-]*[A-Za-z0-9])?)(:([0-9]{1,5}))?");

	private final String userName;
	private final String domain;
	private final int port;
	private String displayName;

	private LinphoneAddress(String userName, String domain, int port) {
		this.userName = userName;
		this.domain = domain;
		this.port = port;
	}

	/** Reads sip:user@host[:port]; anything else throws. */
	public static LinphoneAddress parse(String uri) throws LinphoneCoreException {
		Matcher m = uri == null ? null : SIP_URI.matcher(uri.trim());
		if (m == null || !m.matches()) {
			throw new LinphoneCoreException("Cannot read address: " + uri);
		}
		int port = m.group(5) == null ? -1 : Integer.parseInt(m.group(5));
		if (port > 65535) {
			throw new LinphoneCoreException("Cannot read address: " + uri);
		}
		return new LinphoneAddress(m.group(1), m.group(2), port);
	}

	public String getUserName() {
		return userName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public String asStringUriOnly() {
		return "sip:" + userName + "@" + domain + (port > 0 ? ":" + port : "");
	}

	@Override
	public String toString() {
		return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
	}
}
