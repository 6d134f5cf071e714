// Stand-in for the SIP library: plain Java, state in memory, no network.
package org.linphone.core;

/** An account on a SIP server: the identity sip:user@host[:port]. */
public class LinphoneProxyConfig {
	private final LinphoneAddress identity;

	public LinphoneProxyConfig(String identity) throws LinphoneCoreException {
		this.identity = LinphoneAddress.parse(identity);
	}

	/** The host of the identity, without the port. */
	public String getDomain() {
		return identity.getDomain();
	}
}
