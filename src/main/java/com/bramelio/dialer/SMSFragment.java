/*
 * Builds the SMS compose screen. Recipients build up as a comma-terminated string saved under
 * "Nos" in shared preferences, and each picked number is also added to the static alist. The add
 * button saves the typed field and opens the contact list, and a picked number arrives as the
 * "smsTo" argument when the screen is rebuilt. Sending starts one SendMsg task per comma-separated
 * number, using the stored account name and password.
 */
package com.bramelio.dialer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bramelio.dialer.api.SendMsg;

import java.util.ArrayList;

public class SMSFragment extends Fragment implements View.OnClickListener {

	private EditText smsno, smsmsg;
	private ImageView addSmsto;
	private Button send;
	public static ArrayList<String> alist = new ArrayList<String>();
    public String nos = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A screen opened from the menu starts with no saved recipients; one built for a
		// picked contact keeps them, and onCreateView adds the pick.
		if (getArguments() == null)
			LinphoneUtils.getSPEditor(getActivity()).remove("Nos").commit();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sms_ui, container, false);

		smsno = (EditText) view.findViewById(R.id.smsno);
		smsno.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				// Any delete in the number field drops the whole collected list.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					alist.clear();
				}
				return false;
			}
		});
		smsno.setInputType(InputType.TYPE_CLASS_PHONE);

		smsmsg = (EditText) view.findViewById(R.id.smsmsg);
		send = (Button) view.findViewById(R.id.send);
		addSmsto = (ImageView) view.findViewById(R.id.addSmsto);
		addSmsto.setOnClickListener(this);
		send.setOnClickListener(this);

		if (getArguments() != null) {
			String no = getArguments().getString("smsTo");
			if (no.contains("-")) {
				no = no.replace("-", "");
			}

			String[] sep = LinphoneUtils.getSP(getActivity()).getString("Nos", "")
					.split("[,]");

			// The saved string ends in a comma, so four numbers give four parts; the limit
			// triggers at ten parts or more, and further picks are refused.
			if (sep.length >= 10) {
				LinphoneUtils.Toast(getActivity(), "You can send SMS only 10 Contacts");
				alist.clear();
			} else {
				nos = LinphoneUtils.getSP(getActivity()).getString("Nos", "");
				// Appends the pick to the stored string, e.g. "123," plus "456" gives "123,456,",
				// keeping the trailing comma that the next append relies on.
				nos = nos.trim() + no + ",";
				LinphoneUtils.getSPEditor(getActivity()).putString("Nos", nos).commit();
				alist.add(no.replace(" ", ""));
			}
		}

		// Shown whether or not a pick was added, so the field shows the saved list, or stays empty
		// when onCreate removed it.
		String str = LinphoneUtils.getSP(getActivity()).getString("Nos", "");
		smsno.setText(str);

		return view;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.send:

			if (smsno.getText().length() == 0 || smsmsg.getText().length() == 0)
				LinphoneUtils.Toast(getActivity(), "Empty fields not allowed");
			else {

				String str = smsno.getText().toString();

				if (str.contains(",")) {

					// split drops the trailing empty part, so "1,2," gives two numbers and two
					// tasks.
					String[] sep = str.split("[,]");

					if (sep.length >= 10) {
						LinphoneUtils.Toast(getActivity(), "You can send SMS only 10 Contacts");
						alist.clear();
					} else {

						// Each number gets its own SendMsg, so each shows and dismisses its own
						// progress dialog and toast.
						for (int i = 0; i < sep.length; i++) {

							new SendMsg(getActivity())
									.execute(
											LinphoneUtils.getPrefText(getActivity(),R.string.pref_name_key),
											LinphoneUtils.getPrefText(getActivity(), R.string.pref_passwd_key),
											sep[i],
											smsmsg.getText().toString());
						}
					}
				} else {
					// A field without commas is sent as one number, exactly as typed.
					new SendMsg(getActivity())
							.execute(
									LinphoneUtils.getPrefText(getActivity(), R.string.pref_name_key),
									LinphoneUtils.getPrefText(getActivity(), R.string.pref_passwd_key),
									str, smsmsg.getText().toString());
				}
			}
			break;

		case R.id.addSmsto:

			// An empty field resets both the in-memory list and the saved string before the
			// contact list opens.
			if (smsno.getText().length() == 0) {
				alist.clear();
				LinphoneUtils.getSPEditor(getActivity()).remove("Nos").commit();

			} else {
				 nos = smsno.getText().toString();
				 // The trailing comma lets the number picked next be appended directly in
				 // onCreateView.
				 if (!nos.endsWith(",")) {
					  nos = nos+",";
					 }

				LinphoneUtils.getSPEditor(getActivity()).putString("Nos", nos).commit();
			}

			// The contact list opens with the "smsFrag" tag; the string saved above is what
			// onCreateView reads back when a number is picked.
			LinphoneActivity.instance().displayContacts("smsFrag");
			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
}
