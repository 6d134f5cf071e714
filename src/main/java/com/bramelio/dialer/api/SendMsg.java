/*
 * Sends one SMS. The constructor shows a spinner dialog at once, and doInBackground URL-encodes
 * the account name, password, number and message (the execute arguments in that order) into the
 * SEND_SMS URL and fetches it. onPostExecute dismisses the dialog and reports the reply. A
 * non-empty reply is shown from its third character on, after which the app goes to an empty
 * dialer and the saved "Nos" recipients are removed.
 */
package com.bramelio.dialer.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bramelio.dialer.LinphoneActivity;
import com.bramelio.dialer.LinphoneUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SendMsg extends AsyncTask<String, Void, String> {

	private static final String LOG_TAG = SendMsg.class.getSimpleName()+"_Robin";
	ProgressDialog pd;


	Context ctxt;

	public SendMsg(Context ctxt) {
		this.ctxt = ctxt;

		// Shown at construction rather than in onPreExecute, so the task must be created on the
		// main thread.
		pd = new ProgressDialog(ctxt);
		pd.show();
		pd.setContentView(new ProgressBar(ctxt),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		

	}

	@Override
	protected String doInBackground(String... params) {

		String url = String.format(LinphoneUtils.SEND_SMS, encode(params[0]), encode(params[1]),
				encode(params[2]), encode(params[3]));

		return LinphoneUtils.getResponseString(url);
	}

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
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		pd.dismiss();

		if (result != null && result.length()!=0) {
			
			try {

				String[] statusmsg = result.split("@@");
				
				if (statusmsg != null && statusmsg.length != 0) {
					// substring(2) drops the first two characters, e.g. "@@Sent" shows "Sent"; a
					// one-character reply throws and is reported as an invalid number.
					Toast.makeText(ctxt, result.substring(2), Toast.LENGTH_LONG)
							.show();
					
					LinphoneActivity.instance().setAddressAndGoToDialer("");

					LinphoneUtils.getSPEditor(ctxt).remove("Nos").commit();
					
				} else {
					Toast.makeText(ctxt, "Server not responding",
							Toast.LENGTH_LONG).show();
				}
			}catch(ArrayIndexOutOfBoundsException e)
			{
				Toast.makeText(ctxt, "Invalid mobile number", Toast.LENGTH_LONG).show();
				Log.e(LOG_TAG, result, e);
				
			}catch(StringIndexOutOfBoundsException e)
			{
				Toast.makeText(ctxt, "Invalid mobile number", Toast.LENGTH_SHORT).show();
				Log.e(LOG_TAG, result, e);
				
			}
		} else {
			Toast.makeText(ctxt, "Server not responding", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
