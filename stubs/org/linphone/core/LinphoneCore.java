// Stand-in for the SIP library: plain Java, state in memory, no network.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The SIP core: keeps the accounts it is given, the calls placed with invite and their logs
 * (newest first). No call ever reaches a network.
 */
public class LinphoneCore {
	private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<LinphoneProxyConfig>();
	private final List<LinphoneAuthInfo> authInfos = new ArrayList<LinphoneAuthInfo>();
	private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
	private final List<LinphoneCallLog> callLogs = new ArrayList<LinphoneCallLog>();

	public void addProxyConfig(LinphoneProxyConfig config) {
		proxyConfigs.add(config);
	}

	public void clearProxyConfigs() {
		proxyConfigs.clear();
	}

	/** The first account given, or null. */
	public LinphoneProxyConfig getDefaultProxyConfig() {
		return proxyConfigs.isEmpty() ? null : proxyConfigs.get(0);
	}

	public void addAuthInfo(LinphoneAuthInfo info) {
		authInfos.add(info);
	}

	public void clearAuthInfos() {
		authInfos.clear();
	}

	public LinphoneAuthInfo[] getAuthInfosList() {
		return authInfos.toArray(new LinphoneAuthInfo[0]);
	}

	/** Reads sip:user@host[:port]; anything else throws. */
	public LinphoneAddress interpretUrl(String address) throws LinphoneCoreException {
		return LinphoneAddress.parse(address);
	}

	/** Places an outgoing call; a call already running is paused first. */
	public LinphoneCall inviteAddress(LinphoneAddress to) {
		pauseAllCalls();
		LinphoneCall call = new LinphoneCall(CallDirection.Outgoing, to, LinphoneCall.State.Running);
		calls.add(call);
		callLogs.add(0, call.getCallLog());
		return call;
	}

	/** The calls not yet ended, oldest first. */
	public LinphoneCall[] getCalls() {
		return calls.toArray(new LinphoneCall[0]);
	}

	/** The running call, or null. */
	public LinphoneCall getCurrentCall() {
		for (LinphoneCall call : calls) {
			if (call.state == LinphoneCall.State.Running) {
				return call;
			}
		}
		return null;
	}

	public void acceptCall(LinphoneCall call) {
		if (call.state == LinphoneCall.State.IncomingReceived) {
			call.state = LinphoneCall.State.Running;
		}
	}

	public void pauseAllCalls() {
		for (LinphoneCall call : calls) {
			if (call.state == LinphoneCall.State.Running) {
				call.state = LinphoneCall.State.Paused;
			}
		}
	}

	public void terminateCall(LinphoneCall call) {
		call.state = LinphoneCall.State.End;
		calls.remove(call);
	}

	public void terminateAllCalls() {
		for (LinphoneCall call : getCalls()) {
			terminateCall(call);
		}
	}

	/** The calls placed so far, newest first. */
	public LinphoneCallLog[] getCallLogs() {
		return callLogs.toArray(new LinphoneCallLog[0]);
	}
}
