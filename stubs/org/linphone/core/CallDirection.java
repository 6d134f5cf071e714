// Stand-in for the SIP library: plain Java, state in memory, no network.
package org.linphone.core;

public enum CallDirection {
	Incoming, Outgoing
}
