/*
 * Hosts the main screen: six menu views each swap what the single fragment container shows, or
 * open the contacts activity, and the dialer fragment is shown first. onCreate starts the SIP
 * manager before any fragment can reach it, publishes the activity through a static instance, and
 * launches setup while the first-launch flag is unset. A call goes from the dialer fragment's Call
 * button through newOutgoingCall to LinphoneManager, and a rejected address becomes a toast.
 * Contact picks come back through onActivityResult, which uses the tag stored by displayContacts
 * to decide where the number goes.
 */
package com.bramelio.dialer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bramelio.dialer.contacts.BrameLioContactsActivity;
import com.bramelio.dialer.contacts.favorites.Favorite;
import com.bramelio.dialer.setup.SetupActivity;
import com.bramelio.dialer.ui.AddressText;

import org.linphone.core.LinphoneCoreException;

/**
 * The launcher and main screen: a menu over one screen at a time, the dialer first. Opens the
 * setup login while no login has succeeded yet.
 */
public class LinphoneActivity extends FragmentActivity implements View.OnClickListener {

	private static final int FIRST_LOGIN_ACTIVITY = 101;
	private static final int PICK_CONTACT_ACTIVITY = 102;

	/** True on the My Account menu, false in one of its screens; Back reads it. */
	public static boolean MYACCOUNT = true;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
	 * newer activity created before the old one is destroyed stays published.
	 */
	private static LinphoneActivity instance;

	private String contactsTag;

	public static LinphoneActivity instance() {
		return instance;
	}

	public static boolean isInstanciated() {
		return instance != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Must come before setContentView and the first fragment, because later calls to
		// LinphoneManager.getInstance throw IllegalStateException until the manager is started.
		LinphoneManager.createAndStart(this);
		setContentView(R.layout.main);
		for (int id : new int[] { R.id.dialer, R.id.fav, R.id.contacts, R.id.sms, R.id.history, R.id.settings }) {
			findViewById(id).setOnClickListener(this);
		}
		// Only on a fresh start: after recreation the fragment manager restores the previous
		// screen, and replacing it here would drop it.
		if (savedInstanceState == null) {
			setAddressAndGoToDialer("");
		}
		// SetupActivity.genericLogIn sets this flag, so every start launches setup until one login
		// has succeeded.
		if (!LinphoneUtils.getSP(this).getBoolean(getString(R.string.first_launch_suceeded_once_key), false)) {
			startActivityForResult(new Intent(this, SetupActivity.class), FIRST_LOGIN_ACTIVITY);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialer) {
			setAddressAndGoToDialer("");
		} else if (id == R.id.fav) {
			changeCurrentFragment(new Favorite());
		} else if (id == R.id.contacts) {
			startActivity(new Intent(this, BrameLioContactsActivity.class).putExtra(Intent.EXTRA_TEXT, true));
		} else if (id == R.id.sms) {
			changeCurrentFragment(new SMSFragment());
		} else if (id == R.id.history) {
			changeCurrentFragment(new SMSHistoryDetails());
		} else if (id == R.id.settings) {
			displayMyAccount();
		}
	}

	private void changeCurrentFragment(Fragment fragment) {
		// commitAllowingStateLoss lets a swap run even after state is saved, for example from
		// onActivityResult. The cost is that such a change can be lost if the activity is later
		// restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
	}

	public void setAddressAndGoToDialer(String address) {
		DialerFragment dialer = new DialerFragment();
		Bundle args = new Bundle();
		args.putString("address", address);
		dialer.setArguments(args);
		changeCurrentFragment(dialer);
	}

	public void setAddresGoToDialerAndCall(String number, String name, Uri photo) {
		// The dialer shows the number before the call is tried, so the number stays in the field
		// even when the call is rejected.
		setAddressAndGoToDialer(number);
		newOutgoingCall(number, name);
	}

	private void newOutgoingCall(String number, String name) {
		try {
			LinphoneManager.getInstance().newOutgoingCall(number, name);
		} catch (LinphoneCoreException e) {
			// The rejected address fills the %s of the warning string, as the dialer test checks.
			Toast.makeText(this, String.format(getString(R.string.warning_wrong_destination_address), number), Toast.LENGTH_LONG).show();
		}
	}

	/** Opens the contacts to pick one; for "smsFrag" the number goes to a new SMS screen. */
	public void displayContacts(String tag) {
		contactsTag = tag;
		startActivityForResult(new Intent(this, BrameLioContactsActivity.class), PICK_CONTACT_ACTIVITY);
	}

	public void displayMyAccount() {
		changeCurrentFragment(new MyAccount());
	}

	public void setSettings(String unused) {
		displayMyAccount();
	}

	/** Gives the SIP core the account as it is saved now, e.g. after a password change. */
	public void applyConfigChangesIfNeeded() {
		LinphoneManager.getInstance().refreshAccount();
	}

	public void exit() {
		LinphoneManager.destroy();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and any tag except "smsFrag" are ignored.
		if (requestCode == PICK_CONTACT_ACTIVITY && resultCode == RESULT_OK && "smsFrag".equals(contactsTag)) {
			SMSFragment sms = new SMSFragment();
			Bundle args = new Bundle();
			// The number goes to a fresh SMS fragment as its "smsTo" argument.
			args.putString("smsTo", data.getStringExtra("number"));
			sms.setArguments(args);
			changeCurrentFragment(sms);
		}
	}

	@Override
	public void onBackPressed() {
		// MYACCOUNT false means a My Account sub-screen is showing, so Back returns to the menu
		// instead of leaving the activity.
		if (!MYACCOUNT) {
			displayMyAccount();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** The address field and call button. */
	public static class DialerFragment extends Fragment implements View.OnClickListener {
		private AddressText address;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.dialer, container, false);
			address = (AddressText) view.findViewById(R.id.Adress);
			address.setText(getArguments() != null ? getArguments().getString("address") : "");
			view.findViewById(R.id.Call).setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			// Empty text does nothing. Any other text is passed on, and LinphoneManager trims it
			// and turns a digit string into sip:number@domain.
			if (address.length() != 0) {
				((LinphoneActivity) getActivity()).newOutgoingCall(address.getText().toString(), null);
			}
		}
	}
}
