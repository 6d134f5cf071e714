package com.bramelio.dialer;

import android.content.Context;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.mediastream.Log;

/**
 * Owns the SIP core while the app runs: created once at start with the saved SIP account, gone
 * after destroy().
 */
public class LinphoneManager {
	private static LinphoneManager instance;
	// Static so the GSM receiver can keep it current while no manager runs.
	private static boolean sGsmIdle = true;

	private final LinphoneCore mLc;

	private LinphoneManager() {
		mLc = new LinphoneCore();
	}

	/** Starts the manager unless one runs; either way returns the running one. */
	public static synchronized LinphoneManager createAndStart(Context c) {
		if (instance == null) {
			Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
			LinphonePreferences.setContext(app);
			instance = new LinphoneManager();
			instance.refreshAccount();
		}
		return instance;
	}

	public static synchronized void destroy() {
		if (instance != null) {
			instance.mLc.terminateAllCalls();
			instance = null;
		}
	}

	public static synchronized LinphoneManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("LinphoneManager is not started");
		}
		return instance;
	}

	public static synchronized boolean isInstanciated() {
		return instance != null;
	}

	public static LinphoneCore getLc() {
		return getInstance().mLc;
	}

	public static synchronized void setGsmIdle(boolean idle) {
		sGsmIdle = idle;
	}

	public static synchronized boolean isGsmIdle() {
		return sGsmIdle;
	}

	/** Gives the core the SIP account as LinphonePreferences now holds it, in place of any earlier one. */
	public void refreshAccount() {
		mLc.clearProxyConfigs();
		mLc.clearAuthInfos();
		LinphonePreferences prefs = LinphonePreferences.instance();
		String username = prefs.getAccountUsername();
		String domain = prefs.getAccountDomain();
		if (username.length() == 0 || domain.length() == 0) {
			return;
		}
		try {
			LinphoneProxyConfig lpc = new LinphoneProxyConfig("sip:" + username + "@" + domain);
			mLc.addProxyConfig(lpc);
			mLc.addAuthInfo(new LinphoneAuthInfo(username, prefs.getAccountPassword()));
		} catch (LinphoneCoreException e) {
			Log.e("Saved SIP account can't be used", e);
		}
	}

	/** Accepts a pending incoming SIP call; false when there is none. */
	public boolean acceptCallIfIncomingPending() throws LinphoneCoreException {
		for (LinphoneCall call : mLc.getCalls()) {
			if (call.getDirection() == CallDirection.Incoming && call.getState() == LinphoneCall.State.IncomingReceived) {
				mLc.acceptCall(call);
				return true;
			}
		}
		return false;
	}

	/**
	 * A phone number (spaces, dashes and brackets dropped) is called on the saved account's domain
	 * as sip:number@domain; a sip: address is used as is; the core rejects what it can't read.
	 */
	public void newOutgoingCall(String number, String displayName) throws LinphoneCoreException {
		if (number == null) {
			throw new LinphoneCoreException("No address");
		}
		String to = number.trim();
		String digits = to.replaceAll("[\\s()-]", "");
		String domain = LinphonePreferences.instance().getAccountDomain();
		if (digits.matches("\\+?[0-9]+")) {
			to = domain.length() > 0 ? "sip:" + digits + "@" + domain : digits;
		}
		LinphoneAddress address = mLc.interpretUrl(to);
		if (displayName != null && displayName.length() > 0) {
			address.setDisplayName(displayName);
		}
		mLc.inviteAddress(address);
	}

	/** Ends the current call, if any. */
	public void terminateCall() {
		LinphoneCall call = mLc.getCurrentCall();
		if (call != null) {
			mLc.terminateCall(call);
		}
	}
}
