// Stand-in for the SIP library: plain Java, state in memory, no network.
package org.linphone.core;

/** Thrown when the core cannot read an address. */
public class LinphoneCoreException extends Exception {
	public LinphoneCoreException(String message) {
		super(message);
	}
}
