package com.bramelio.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The saved SIP account and SIP port, kept in the app's default SharedPreferences. The password
 * shares its key with the one the service requests send, so a changed password is the SIP one too.
 */
public class LinphonePreferences {
	private static Context sContext;
	private static LinphonePreferences instance;

	/** Set by LinphoneManager.createAndStart with the application context; kept after destroy. */
	static synchronized void setContext(Context context) {
		sContext = context;
	}

	public static synchronized LinphonePreferences instance() {
		if (sContext == null) {
			throw new IllegalStateException("LinphoneManager.createAndStart must run before LinphonePreferences is used");
		}
		if (instance == null) {
			instance = new LinphonePreferences();
		}
		return instance;
	}

	private LinphonePreferences() {
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(sContext);
	}

	private String key(int resId) {
		return sContext.getString(resId);
	}

	public void setSipPort(int port) {
		prefs().edit().putString(key(R.string.pref_sip_port_key), String.valueOf(port)).commit();
	}

	/** The domain is kept as given, e.g. "sip.dialer.example:5090". */
	public void saveAccount(String username, String password, String domain) {
		prefs().edit()
			.putString(key(R.string.pref_username_key), username)
			.putString(key(R.string.pref_passwd_key), password)
			.putString(key(R.string.pref_domain_key), domain)
			.commit();
	}

	public String getAccountUsername() {
		return prefs().getString(key(R.string.pref_username_key), "");
	}

	public String getAccountPassword() {
		return prefs().getString(key(R.string.pref_passwd_key), "");
	}

	public String getAccountDomain() {
		return prefs().getString(key(R.string.pref_domain_key), "");
	}
}
