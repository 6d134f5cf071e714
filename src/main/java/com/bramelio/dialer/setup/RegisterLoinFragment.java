/*
 * Reuses the login layout to show a sign-up form, hiding one scroll view and showing the other.
 * The form holds first and last name, country, phone, email, password and confirmation. Either the
 * button or Done on the confirmation field runs register. register needs all seven fields
 * non-empty and builds the REGISER URL from six encoded values. It then checks email format,
 * password match and connectivity, in that order. On success an AsynTaskOperation requests the URL
 * and the screen switches to generic login without waiting for the server.
 */
package com.bramelio.dialer.setup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bramelio.dialer.LinphoneUtils;
import com.bramelio.dialer.R;
import com.bramelio.dialer.api.AsynTaskOperation;

public class RegisterLoinFragment extends Fragment {

	private EditText country, cpass, pass, email, phone, fname, lname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setup_generic_login, null);
		v.findViewById(R.id.scrollView2).setVisibility(View.GONE);
		v.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
		fname = (EditText) v.findViewById(R.id.editText1);
		lname = (EditText) v.findViewById(R.id.editText2);
		country = (EditText) v.findViewById(R.id.editText3);
		phone = (EditText) v.findViewById(R.id.editText4);
		phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		email = (EditText) v.findViewById(R.id.editText6);
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		pass = (EditText) v.findViewById(R.id.editText7);
		cpass = (EditText) v.findViewById(R.id.editText8);
		
		// Done on the last field submits exactly like the register button.
		cpass.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					register();
					return true;
				}
				return false;
			}
		});
		Button reg = (Button)v.findViewById(R.id.button1);
		reg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				register();	
			}
		});
		return v;
	}

	private void register() {
			if(pass.getText().length() != 0 &&cpass.getText().length() != 0 &&phone.getText().length()!= 0&& email.getText().length() != 0
					&& lname.getText().length() != 0 && fname.getText().length() != 0&& country.getText().length() != 0){
				// send server request
				String url = String.format(LinphoneUtils.REGISER, encodeParam(fname.getText().toString()),encodeParam(lname.getText().toString()),
														encodeParam(email.getText().toString()) ,encodeParam(phone.getText().toString()),encodeParam(country.getText().toString()),encodeParam(pass.getText().toString().trim()));

				// Only the first failing check shows a toast. An empty-field failure hides any
				// email or password problem.
				if(isValidEmail(email.getText().toString())){
					// Passwords are compared after trimming, so " abc" and "abc" match, and the
					// trimmed password is what was encoded into the URL.
					if(pass.getText().length() != 0 &&pass.getText().toString().trim().equals(cpass.getText().toString().trim())){
						if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
							new AsynTaskOperation(getActivity()).execute(url);	
							// The screen switch happens right after the request starts, so the
							// user is not told whether the server accepted the registration.
							SetupActivity.instance().displayLoginGeneric();
							}else{
								LinphoneUtils.Toast(getActivity(), "No Connection Available");
							}
						}else{
							LinphoneUtils.Toast(getActivity(), "Password does not match!");
					}
				}else{
					LinphoneUtils.Toast(getActivity(), "Email ID not valid");
				}
			}else{
				LinphoneUtils.Toast(getActivity(), "Fields cannot be blank");
			}
	}
		
	
	
	/**
	 * Null or empty input returns false before the regex runs. This matches the check in
	 * GenericLoginFragment.
	 */
	private boolean isValidEmail(CharSequence email) {
		return !TextUtils.isEmpty(email) ? Patterns.EMAIL_ADDRESS.matcher(email).matches() : false;			
	}

	/**
	 * Every value is percent-encoded before it goes into the URL. Because UTF-8 is always
	 * available, the checked exception is wrapped as unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
