/*
 * Shows a login form for an email and password, prefilled from saved preferences when both are
 * stored, and on submit runs a background login request. The reply is split on '='. A reply
 * starting with "SUCCESS" and carrying a value saves the login name and passes that value, the
 * typed password and the SIP server address with port 5090 to SetupActivity.genericLogIn. Buttons
 * and a text link route through onClick to the login, register and recover screens.
 */
package com.bramelio.dialer.setup;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bramelio.dialer.LinphonePreferences;
import com.bramelio.dialer.LinphoneUtils;
import com.bramelio.dialer.R;

public class GenericLoginFragment extends Fragment implements OnClickListener {
	private EditText login, password;
	private Button apply, register;
	private LinphonePreferences mPrefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_generic_login, container,
				false);

		login = (EditText) view.findViewById(R.id.idet);
		password = (EditText) view.findViewById(R.id.passet);

		mPrefs = LinphonePreferences.instance();
		mPrefs.setSipPort(-1);
		password.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's Done action submits the form. Any other action returns
				// false, so the default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login();
					return true;
				}
				return false;
			}
		});
		
		TextView tv = (TextView) view.findViewById(R.id.textView2);
		tv.setOnClickListener(this);

		String user = LinphoneUtils.getSP(getActivity()).getString(getString(R.string.pref_name_key), ""); 
		String pass = LinphoneUtils.getSP(getActivity()).getString(getString(R.string.pref_passwd_key), "");
		
		// Prefill happens only when both stored values are non-empty. If either one is missing,
		// both fields stay blank.
		if(user.length() != 0 && pass.length() != 0) {
			login.setText(user);
			password.setText(pass);
		}
		
		apply = (Button) view.findViewById(R.id.login);
		register = (Button) view.findViewById(R.id.register);
		register.setOnClickListener(this);
		apply.setOnClickListener(this);
		return view;
	}
	
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login) {
			login();
		}else if(id== R.id.register){
			SetupActivity.instance().displayRegister();
		}else if(id == R.id.textView2){
			SetupActivity.instance().displayRecover();
		}
	}
	/**
	 * Checks run in order: empty fields, then email format on the trimmed login, then
	 * connectivity. Only the first failing check shows a toast. The task itself receives the
	 * untrimmed login text.
	 */
	private void login() {
		if (login.getText() == null ||  login.length() == 0 || password.getText() == null 
				|| password.length() == 0){
			Toast.makeText(getActivity(), getString(R.string.first_launch_no_login_password), Toast.LENGTH_LONG).show();
		}else {
			if(!isValidEmail(login.getText().toString().trim())){
				Toast.makeText(getActivity(), "Please enter a valid email id", Toast.LENGTH_LONG).show();
			}else{
				if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
					new GetLogin().execute(login.getText().toString(),password.getText().toString());
				}else{
					LinphoneUtils.Toast(getActivity(), "No Connection Available");
				}
			}
		}
	}

	/**
	 * Null or empty input returns false without reaching the regex.
	 */
	private boolean isValidEmail(CharSequence email) {
		return !TextUtils.isEmpty(email) ? Patterns.EMAIL_ADDRESS.matcher(email).matches() : false;			
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs off it. The
	 * params are the login (params[0]) and the password (params[1]).
	 */
	public class GetLogin extends AsyncTask<String, Void, String> {
		ProgressDialog pb ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			 pb = new ProgressDialog(getActivity());
			pb.show();
			pb.setContentView(new ProgressBar(getActivity()), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		@Override
		protected String doInBackground(String... params) {
			return LinphoneUtils.getLogin(params[0],params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any exception from dismissing the dialog is ignored, so the reply is still handled.
			try {
				pb.dismiss();
			} catch (Exception e) {
				
			}
			// getString and the toasts need an attached activity. If the fragment was detached
			// during the request, the reply is dropped.
			if (getActivity() == null) {
				return;
			}
			
			if (result != null) {
				// For example, "SUCCESS=1234" gives ["SUCCESS","1234"] and 1234 goes to
				// genericLogIn. "FAIL=x" gives the invalid-credentials toast. "SUCCESS=" or a
				// reply without '=' gives length 1, because split drops trailing empty strings, so
				// it ends in "Authentication Failed".
				String[] res = result.split("[=]");
				if(res.length > 1){
					if (res[0].equals("SUCCESS") ) {
						if (res[1] != null) {
							final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
							// Only the login name is saved here, under pref_name_key in the
							// default preferences, and not the password.
							sp.edit().putString(getString(R.string.pref_name_key), login.getText().toString()).commit();
							SetupActivity.instance().genericLogIn(res[1],password.getText().toString(), LinphoneUtils.SIP_SERVER+":5090");
						}
					} else {
						Toast.makeText(getActivity(), "Invalid Credintial Details",20).show();
					}
				}else{
					Toast.makeText(getActivity(), "Authentication Failed",20).show();
				}
			}else{
				Toast.makeText(getActivity(), "Authentication Failed",20).show();
			}
			
		}
	}

}
