/*
 * Renders rows of server text for several list screens; the task string chooses both the row
 * layout and how each item is split into fields. Before parsing, every "$" in an item is replaced
 * by LinphoneUtils.currency. Items containing "@" are split on it for the Credit, Call, SMS,
 * SMS_HISTORY and Sim_card_history tasks. Other items are split on ";" or shown whole for the DID,
 * SIM and package tasks, and any remaining item becomes a "No Data found" row. The constructor
 * takes the last list element as the task, and setTask replaces it.
 */
package com.bramelio.dialer.api;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramelio.dialer.LinphoneUtils;
import com.bramelio.dialer.MyAccount;
import com.bramelio.dialer.R;

import java.util.ArrayList;
import java.util.List;

public class MyArrayAdapter extends BaseAdapter {
	
	ArrayList<String> alist;
	Context ctxt;
	String task;

	public MyArrayAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		// The cast requires an ArrayList; the list is kept by reference, so later changes to it
		// show up in the rows.
		alist = (ArrayList<String>) objects;
		System.out.println("alist=" + alist);
		ctxt = context;
		// Defaults the task to the last item, e.g. a list ending in "Call" renders as call rows;
		// an empty list leaves task null.
		if(alist.size()!=0)
		task = alist.get(alist.size() - 1);
	}

	

	public void setTask(String task) {
		this.task = task;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		TextView tv3 = null;
		TextView tv4 = null;
		ImageView imv = null;

		// A recycled view is reused as it is, which relies on every row here sharing the layout
		// chosen from the same task.
		if (convertView == null) 
		 {
			if (task != null && task.equals("SMS_HISTORY")) {
				LayoutInflater vi = (LayoutInflater) ctxt
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.smshistory, null);
			} 
			else if (task != null && (task.equals("DIDCountries") || task.equals("AvailableDID") || task.equals("SimCard") || task.equals("Update_did") || task.equals("DIDList") || task.equals("Sim_card_history") || task.equals("PackageWithPhone"))) {
				LayoutInflater vi = (LayoutInflater) ctxt
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.sim_card_item, null);
			}else {
				LayoutInflater vi = (LayoutInflater) ctxt
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.callhistory, null);
			}
		 } 
		 else 
		 {
			v = convertView;
		 }

		TextView tv1 = (TextView) v.findViewById(R.id.textView1);
		TextView tv2 = (TextView) v.findViewById(R.id.textView2);
		tv1.setText("");
		tv2.setText("");
		// A recycled placeholder row has changed these; each row starts from the layout's own.
		tv1.setPadding(0, 0, 0, 0);
		tv1.setGravity(Gravity.TOP | Gravity.START);
		tv2.setVisibility(View.VISIBLE);
		
		// Only the call history layout has the dur, cur and icon views, so they are looked up for
		// every task outside the SMS_HISTORY, SIM, DID and package group, Credit, Call and SMS
		// included.
		if (!task.equals("SMS_HISTORY") && !task.equals("SimCard") && !task.equals("DIDCountries") && !task.equals("AvailableDID") && !task.equals("Update_did") && !task.equals("DIDList") && !task.equals("Sim_card_history") && !task.equals("PackageWithPhone") ) {
			tv3 = (TextView) v.findViewById(R.id.dur);
			tv4 = (TextView) v.findViewById(R.id.cur);
			imv = (ImageView) v.findViewById(R.id.imageView1);
			tv3.setText("");
			tv4.setText("");
			tv3.setVisibility(View.VISIBLE);
			tv4.setVisibility(View.VISIBLE);
			
		} 
		
		
		String item= (String) getItem(position);
		
		//////////With current currency
		
		item = item.replace("$", LinphoneUtils.currency);
		
			if (item.contains("@") && item.length()!=0) 
			{
				// E.g. "a@b@c" gives three fields; a row whose field count does not fit its task
				// keeps the blank texts set above.
				String[] str = item.split("@");

				if (task.equals("Credit"))
				{
					// Credit rows hide cur and show the second field as the title, the first below
					// it and the third in dur.
					tv4.setVisibility(View.INVISIBLE);
					
					if (str != null && str.length == 3) 
					{
						tv1.setText(str[1]);
						tv1.setTextSize(15);
						tv2.setText(str[0]);
						tv3.setText(str[2]);
					}
				} 
				
				
				else if (task.equals("Call")) 
				{
					
					if (str != null && str.length == 6) 

					{
						// The second field picks the direction icon, ignoring case and surrounding
						// spaces; any other value leaves the icon the layout or recycled row
						// already had.
						if(str[1].trim().equalsIgnoreCase("Outgoing"))
						{
							imv.setImageResource(R.drawable.outgoing_cal_icon);
						}
						else if(str[1].trim().equalsIgnoreCase("Incoming"))
						{
							imv.setImageResource(R.drawable.incoming_call_icon);
						}
						
						else if(str[1].trim().equalsIgnoreCase("Missed"))
						{
							imv.setImageResource(R.drawable.missed_call_icon);
						}
						
						tv1.setText(str[2]);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
						tv1.setTextSize(15);
						tv1.setLayoutParams(params);
						tv2.setText(str[4]);
						tv3.setText(str[5]);
						tv4.setText(str[3]);
					}
				} 

				else if (task.equals("SMS")) {
					if (str != null && str.length == 4) {
						v.findViewById(R.id.imageView2).setVisibility(
								View.VISIBLE);
						v.findViewById(R.id.imageView3).setVisibility(
								View.INVISIBLE);
						tv1.setText(str[1]);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f);
						tv1.setLayoutParams(params);
						// For "d@n@3@c" the row shows n, "(3 SMS)", d and c.
						tv2.setText("(" + str[2] + " SMS)");
						tv3.setText(str[0]);
						tv3.setLayoutParams(params);
						tv4.setText(str[3]);
					}
				} 

				else if (task.equals("SMS_HISTORY")) {
					// Accepts two or more fields; any after the second are ignored.
					if (str != null && str.length >= 2) {
						tv1.setText(str[0]);
						tv2.setText(str[1]);
					}
				} else if(task.equals("Sim_card_history"))
				{
					// There is no field count check here, so the item needs at least three "@"
					// fields.
					tv1.setText(str[1]);
					tv2.setText(str[0]);
					v.findViewById(R.id.textView3).setVisibility(View.VISIBLE);
					((TextView)v.findViewById(R.id.textView3)).setText(str[2]);
				}
				
			} 
			
			else if(task.equals("SimCard"))
			{
				tv1.setVisibility(View.GONE);
				// Shows the second ";" field, e.g. "a;b" shows b.
				tv2.setText(item.split(";")[1]);
				
				
				
			}else if(task.equals("PackageWithPhone"))
			{
				// Needs at least six ";" fields; fields 1 to 5 fill the five labelled texts and
				// field 0 is not shown.
				tv1.setText("Total Amount: "+item.split(";")[1]);
				tv2.setText("Phone: "+item.split(";")[2]);
				v.findViewById(R.id.textView4).setVisibility(View.VISIBLE);
				v.findViewById(R.id.textView5).setVisibility(View.VISIBLE);
				v.findViewById(R.id.textView6).setVisibility(View.VISIBLE);
				((TextView)v.findViewById(R.id.textView4)).setText("Price: "+item.split(";")[3]);
				((TextView)v.findViewById(R.id.textView5)).setText("Shipping Amount: "+item.split(";")[4]);
				((TextView)v.findViewById(R.id.textView6)).setText("Tax: "+item.split(";")[5]);
				
				
				
			}else if(task.equals("DIDCountries"))
			{
				// Shows only the third ";" field, centred; the first two are not shown.
				tv1.setText(item.split(";")[2]);
				tv1.setGravity(Gravity.CENTER);
				tv2.setVisibility(View.GONE);
				
			}else if(task.equals("AvailableDID"))
			{
				tv1.setText(item.split(";")[0]);
				tv2.setText(item.split(";")[1]);
				
			}else if(task.equals("Update_did"))
			{
				tv1.setText(item);
				tv1.setGravity(Gravity.CENTER);
				tv2.setVisibility(View.GONE);
				
				
			}else if(task.equals("DIDList"))
			{
				tv1.setText("Destination: "+item);
				// The DID comes from the static MyAccount.didNumber, the same for every row.
				tv2.setText("DID: "+MyAccount.didNumber);
				
				
			}else {
				// Reached for an item without "@" under any task not handled above, including
				// Credit, Call, SMS and SMS_HISTORY.
				tv1.setPadding(0, 10, 0, 0);
				tv1.setText("No Data found");
				tv1.setGravity(Gravity.CENTER);
				tv2.setVisibility(View.GONE);

				// dur/cur only exist in the call history layout
				if (tv3 != null && tv4 != null) {
					tv3.setVisibility(View.GONE);
					tv4.setVisibility(View.GONE);
				}
			}

		return v;
	}

	@Override
	public int getCount() {
		// Counts the list as it is now, since the adapter holds the caller's list.
		return alist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return alist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	

}
