/*
 * Fetches a URL's body as a string off the UI thread and hands it to a callback. execute(url) runs
 * doInBackground, which makes an HTTP GET through one client shared by every instance.
 * onPostExecute then passes the body, or null on a non-200 status or exception, to the callback
 * along with the id given at construction.
 */
package com.bramelio.dialer.utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FetchFromURL extends AsyncTask<String, Void, String> {
	
	/**
	 * Never assigned, so returning it after a failure yields null.
	 */
	private String json = null;

	public static final int DEFAULT_ID = -1;
	/**
	 * Static, so all requests share one client and its connections.
	 */
	public static DefaultHttpClient httpClient = new DefaultHttpClient();

	private FetchFromUrlCallbackInterface mCallBack;
	/**
	 * Echoed back to the callback so one listener can tell several requests apart; DEFAULT_ID when
	 * none is given.
	 */
	private int id = DEFAULT_ID;

	public FetchFromURL() {

	}

	public FetchFromURL(FetchFromUrlCallbackInterface callBack) {
		this();
		mCallBack = callBack;
	}

	public FetchFromURL(FetchFromUrlCallbackInterface callBackInterface, int id) {
		this(callBackInterface);
		this.id = id;
	}

	// function get json from url
	private String getJSONFromUrl(String url) {

		try {

			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// Any status other than 200 falls through and yields null, once its body is read so
			// the shared client's connection is released.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();

				// return result by string
				return EntityUtils.toString(httpEntity);
			}
			if (httpResponse.getEntity() != null) {
				httpResponse.getEntity().consumeContent();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// return JSON
		return json;
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the first URL is fetched; extra arguments are ignored.
		String url = params[0];
		return getJSONFromUrl(url);
	}

	@Override
	protected void onPostExecute(String result) {

		// Runs on the main thread with doInBackground's result, null on any failure.
		mCallBack.onRequestCompleted(result, id);

	}

	public static interface FetchFromUrlCallbackInterface {
		void onRequestCompleted(String json, int id);
	}

}
