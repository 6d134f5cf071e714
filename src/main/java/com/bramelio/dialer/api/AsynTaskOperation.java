/*
 * Fetches the URL given as the first execute argument through LinphoneUtils.getResponseString off
 * the main thread, with a spinner dialog shown meanwhile. It then shows the raw reply as a long
 * toast, or a fixed message when the reply is null.
 */
package com.bramelio.dialer.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bramelio.dialer.LinphoneUtils;

public class AsynTaskOperation extends AsyncTask<String, String, String>{

	ProgressDialog pd;
	Context ctxt;
	String task;
	
	public AsynTaskOperation(Context ctxt)
	{
		this.ctxt = ctxt;
	}
	
	
	public void setTask(String task)
	{
		this.task = task;
	}
	
	
	
	
	@Override
	protected void onPreExecute() {

		super.onPreExecute();

		// The context must be able to host a dialog, since the spinner is shown on it.
		pd = new ProgressDialog(ctxt);
		pd.show();
		pd.setContentView(new ProgressBar(ctxt),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	

	@Override
	protected String doInBackground(String... params) {
		
		return LinphoneUtils.getResponseString(params[0]);
		
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		pd.dismiss();
		
		if(result!=null)
			Toast.makeText(ctxt, result, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(ctxt, "Server sending null", Toast.LENGTH_LONG).show();
			
	}
	
	

}
