// Stand-in for the SIP library: plain Java, state in memory, no network.
package org.linphone.core;

public class LinphoneCall {
	public enum State {
		IncomingReceived, Running, Paused, End
	}

	private final CallDirection direction;
	private final LinphoneCallLog log;
	State state;

	LinphoneCall(CallDirection direction, LinphoneAddress remoteAddress, State state) {
		this.direction = direction;
		this.state = state;
		log = new LinphoneCallLog(direction, remoteAddress);
	}

	public CallDirection getDirection() {
		return direction;
	}

	public State getState() {
		return state;
	}

	public LinphoneCallLog getCallLog() {
		return log;
	}
}
