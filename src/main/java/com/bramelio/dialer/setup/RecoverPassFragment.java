/*
 * Reuses the login layout to collect an email address for password recovery, hiding the "pan"
 * section and showing the recovery section. On tap, a non-empty entry is trimmed and URL-encoded
 * into the FORGET_PASS format. It then passes an email-format check and a connectivity check
 * before an AsynTaskOperation requests the URL. The screen returns to generic login right away,
 * without waiting for the reply.
 */
package com.bramelio.dialer.setup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bramelio.dialer.LinphoneUtils;
import com.bramelio.dialer.R;
import com.bramelio.dialer.api.AsynTaskOperation;

public class RecoverPassFragment extends Fragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {	
		View view = inflater.inflate(R.layout.setup_generic_login, null);
		view.findViewById(R.id.pan).setVisibility(View.GONE);
		view.findViewById(R.id.recovery).setVisibility(View.VISIBLE);
		Button b =	(Button)view.findViewById(R.id.recover);
		final EditText ed =	(EditText)view.findViewById(R.id.editText5);
		ed.setInputType(InputType.TYPE_CLASS_TEXT);
		b.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(ed.getText().toString().length() != 0){
					String url = String.format(LinphoneUtils.FORGET_PASS,encodeParam(ed.getText().toString().trim()));
					if(LinphoneUtils.isValidEmail(ed.getText().toString())){
						if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
						new AsynTaskOperation(getActivity())
						.execute(url);
						SetupActivity.instance().displayLoginGeneric();
					}else{
						LinphoneUtils.Toast(getActivity(), "No Connection Available");
					}
					}else{
						LinphoneUtils.Toast(getActivity(), "Invalid Email Address");
					}
					
				}else{
					LinphoneUtils.Toast(getActivity(), "Email field can not be blank");
				}
			}
		});
		return view;
	}

	/**
	 * The Java platform always supports UTF-8, so the checked exception is rethrown as an
	 * unchecked one.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
