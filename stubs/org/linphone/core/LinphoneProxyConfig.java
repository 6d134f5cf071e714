// Stand-in for the SIP library: plain Java, state in memory, no network.
package org.linphone.core;

/** An account on a SIP server: the identity sip:user@host[:port] and the proxy it is reached through. */
public class LinphoneProxyConfig {
	private final LinphoneAddress identity;
	private final String proxy;

	public LinphoneProxyConfig(String identity, String proxy) throws LinphoneCoreException {
		this.identity = LinphoneAddress.parse(identity);
		this.proxy = proxy;
	}

	/** The host of the identity, without the port. */
	public String getDomain() {
		return identity.getDomain();
	}

	int getPort() {
		return identity.getPort();
	}
}
