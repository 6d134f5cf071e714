/*
 * Runs the first-login flow in one fragment container. It starts on login and switches to register
 * or recover on request, and currentFragment records which screen was last requested, so Back from
 * register or recover returns to login. genericLogIn stores the account, sets the first-launch
 * flag that LinphoneActivity checks, reloads the account in the running SIP manager and finishes
 * with RESULT_OK.
 */
package com.bramelio.dialer.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bramelio.dialer.LinphoneManager;
import com.bramelio.dialer.LinphonePreferences;
import com.bramelio.dialer.LinphoneUtils;
import com.bramelio.dialer.R;

/**
 * The setup screens: login, register and password recovery. A login saves the SIP account and
 * returns to the main screen.
 */
public class SetupActivity extends FragmentActivity {

	private static SetupActivity instance;

	private SetupFragmentsEnum currentFragment;

	public static SetupActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.setup);
		if (savedInstanceState == null) {
			displayLoginGeneric();
		}
	}

	private void changeFragment(Fragment fragment, SetupFragmentsEnum which) {
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
		// Updated with every replace, so onBackPressed sees the screen last asked for.
		currentFragment = which;
	}

	public void displayLoginGeneric() {
		changeFragment(new GenericLoginFragment(), SetupFragmentsEnum.GENERIC_LOGIN);
	}

	public void displayRegister() {
		changeFragment(new RegisterLoinFragment(), SetupFragmentsEnum.REGISTER);
	}

	public void displayRecover() {
		changeFragment(new RecoverPassFragment(), SetupFragmentsEnum.RECOVER);
	}

	@Override
	public void onBackPressed() {
		if (currentFragment == SetupFragmentsEnum.REGISTER || currentFragment == SetupFragmentsEnum.RECOVER) {
			displayLoginGeneric();
			return;
		}
		super.onBackPressed();
	}

	/** Saves the SIP account (its password under pref_passwd_key, which every request reads). */
	public void genericLogIn(String username, String password, String domain) {
		LinphonePreferences.instance().saveAccount(username, password, domain);
		// commit writes the flag at once, so the next LinphoneActivity.onCreate sees that login
		// has succeeded.
		LinphoneUtils.getSPEditor(this).putBoolean(getString(R.string.first_launch_suceeded_once_key), true).commit();
		// getInstance throws if the manager is not running; LinphoneActivity starts it before it
		// launches setup.
		LinphoneManager.getInstance().refreshAccount();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
