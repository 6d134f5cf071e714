/*
 * Shows the SMS exchange for one number. onCreateView reads the number from the "smsno" argument
 * and fills the SMS_HISTORY_DETAIL URL with the URL-encoded account name, password and number.
 * Only on a connection LinphoneUtils rates as high bandwidth does it start FetchParseDataTask. The
 * task shows a spinner dialog, downloads the response off the main thread, splits it into
 * "#"-separated rows and hands them to MyArrayAdapter in SMS_HISTORY mode. The SMS and clear
 * buttons are hidden, and the item and click handlers do nothing.
 */
package com.bramelio.dialer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramelio.dialer.api.MyArrayAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.linphone.mediastream.Log;

/**
 * -Fetch SMS History using AsySchronous task(@FetchParseDataTask)
 */
public class SMSHistoryDetails extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Instance variables.
	 */
	private TextView noCallHistory, sms, clear, noMissedCallHistory;
	private ListView historyList;
	private ImageView blank;
	private String smsno = "";

	/**
	 * getter method to return @username
	 */
	private String getUser() {
		return LinphoneUtils.getPrefText(getActivity(), R.string.pref_name_key);
	}

	/**
	 * getter method to return @password
	 */
	private String getPass() {
		return LinphoneUtils.getPrefText(getActivity(), R.string.pref_passwd_key);
	}

	/**
	 * Returns null for null, which String.format then writes as the text "null"; UTF-8 is always
	 * supported, so the catch only converts the checked exception.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.history_simple, container, false);

		noCallHistory = (TextView) view.findViewById(R.id.noCallHistory);
		clear = (TextView) view.findViewById(R.id.clear);
		sms = (TextView) view.findViewById(R.id.sms);
		noMissedCallHistory = (TextView) view
				.findViewById(R.id.noMissedCallHistory);

		historyList = (ListView) view.findViewById(R.id.historyList);
		historyList.setOnItemClickListener(this);

		sms.setOnClickListener(this);
		clear.setOnClickListener(this);

		sms.setVisibility(View.GONE);
		clear.setVisibility(View.GONE);

		historyList.setClickable(false);

		// Without arguments smsno stays empty, and the request carries an empty number.
		if (getArguments() != null) {
			smsno = getArguments().getString("smsno");
		}

		String url = String.format(LinphoneUtils.SMS_HISTORY_DETAIL, encode(getUser()), encode(getPass()), encode(smsno));

		if (LinphoneUtils.isHighBandwidthConnection(getActivity())) {
			FetchParseDataTask ff = new FetchParseDataTask(0);
			ff.setTask("SMS_HISTORY");
			ff.execute(url);

		} else {
			LinphoneUtils.Toast(getActivity(), "No Connection Available");
		}

		// Keeps this fragment instance across re-creation of its activity.
		setRetainInstance(true);
		return view;
	}

	/**
	 * AsynchTask to fetch SMSHistory
	 * 
	 */
	class FetchParseDataTask extends AsyncTask<String, String, String> {
		protected static final int RATE_CHECK = 101;
		private String listText;
		ProgressDialog pb;

		ArrayList<HashMap<String, String>> hlist = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hmap = null;
		/**
		 * Selects the parsing branch in onPostExecute; only 0 is handled.
		 */
		int task;
		/**
		 * Passed on to the adapter, where it picks the row layout and field mapping.
		 */
		String tasks;

		public FetchParseDataTask(int task) {
			this.task = task;
		}

		public void setTask(String task) {
			tasks = task;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the main thread before the request and dismissed first thing in
			// onPostExecute.
			pb = new ProgressDialog(getActivity());
			pb.show();
			pb.setContentView(new ProgressBar(getActivity()),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; a null result leaves the list untouched.
			return LinphoneUtils.getResponseString(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			pb.dismiss();
			super.onPostExecute(result);

			if (task == 0 && result != null) {
				// Records are separated by "#", e.g. "a@b#c@d" gives two rows; a null result
				// leaves the list empty.
				String[] str = result.trim().split("#");

				// An empty response still yields one empty row, since splitting "" returns one
				// empty part.
				ArrayList<String> alist = new ArrayList<String>();
				if (str != null && str.length != 0) {
					for (int i = 0; i < str.length; i++) {
						alist.add(str[i].trim());
					}
				}

				if (alist != null && (!alist.isEmpty()) && alist.size() != 0) {
					MyArrayAdapter adap = new MyArrayAdapter(getActivity(),
							R.layout.smshistory, alist);

					// Needed because the constructor takes the last row as its task; this replaces
					// it with SMS_HISTORY.
					adap.setTask(tasks);
					Log.i("Null", "" + alist);
					historyList.setAdapter(adap);
				}

			} 
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {

	}

}
