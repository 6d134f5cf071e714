/*
 * Shows a menu of account actions and swaps the single child of a placeholder layout between that
 * menu and one screen per action. Most actions format a LinphoneUtils URL template with the
 * URL-encoded stored user name and password, check for a fast connection, and run a
 * FetchParseDataTask tagged with an int code. The task fetches the reply text in the background,
 * then onPostExecute routes it by that code to a display method. Each display method splits the
 * reply on separators such as '#', '@@', '@', ';' or '=' and builds the next screen, which often
 * starts a further task. Steps share the placeholder, the header's update and back views, the
 * static LinphoneActivity.MYACCOUNT flag, and values carried from one step to the next (shareData,
 * create_url, newPass, didNumber).
 */
package com.bramelio.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bramelio.dialer.api.MyArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAccount extends Fragment{
	/**
	 * Set when a number is picked in the Call Forwarding update list, then read by the update and
	 * delete requests built on the later screens. Being static, it is shared by every instance and
	 * task.
	 */
	public static String didNumber;
	static String numForVoucher = "";
	static String num1 = "";
	static String num2 = "";
	public static boolean chngpasswd = false;
	ListView account;
	SimpleAdapter adapter;
	ListView lv;
	/**
	 * Built at the same moment as the Credit Express request, from the same caller ID and amount.
	 * It is sent only when the reply says the caller ID was not found and the user taps Accept.
	 */
	public String create_url;
	/**
	 * Holds the untrimmed confirm-password text while the change request is in flight. The task
	 * writes it to preferences only if the server answers exactly "Password changed".
	 */
	String newPass;
	MyMenuAdapter mainadapter;
	/**
	 * Every screen in this fragment calls removeAllViews and then addView here, so it never holds
	 * more than one screen.
	 */
	LinearLayout contentPlaceHolder;
	ImageButton chsn1;
	ImageButton chsn2;
	/**
	 * The fragment's inline spinner. Inside FetchParseDataTask the name pb refers to the task's
	 * own ProgressDialog, so the task reaches this one as MyAccount.this.pb.
	 */
	ProgressBar pb;
	TextView cur, des;
	Button rateBack;
	Button refilHistoBack;
	/**
	 * update and back live in the header, not in the placeholder. They start hidden. The profile
	 * screen uses update as its edit trigger, and Add Credit uses it as Refresh next to back.
	 */
	TextView update, dilpre, back, sel;
	public Button refresh;
	private RelativeLayout header;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private static final int CHANGE_PREFS = 1;
	/**
	 * These codes are used only as task tags, not as activity request codes. Their values (101,
	 * 201, 301, 401) stay clear of the menu positions 0 to 12 and of the fixed codes 20 to 30.
	 */
	private static final int RATE_CHECK = 101;
	private static final int UPDATE_PRO = 201;
	private static final int RECHARGE_CHECK = 401;
	private static final int ADD_CUSER = 301;
	/**
	 * The field initializer reads the currency symbol once, when the fragment object is built.
	 * Every '$' the server sends is replaced with it for display.
	 */
	private String pound = LinphoneUtils.currency;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Backs the menu adapter. Each entry is a one-key map under "acc_item", and the key matches
	 * the from-array given to MyMenuAdapter.
	 */
	ArrayList<HashMap<String, String>> mainlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Each menu code is the previous code plus one, so the codes equal list positions: profile 0,
	 * rate checker 1, password 2, add credit 3, credit history 4, credit express 5, mobile
	 * recharge 6, call setting 7, refer 8, SIM card 9, call forwarding 10, SIM history 11, logout
	 * 12. The click handler compares the tapped position with these values, so the label order in
	 * onCreateView must match this chain.
	 */
	int DISPLAY_PROFILE = 0;

	int DISPLAY_RATE_CHECKER = DISPLAY_PROFILE + 1;
	String shareData;
	String numForRate = "";
	int DISPLAY_CHANGE_PSSWD = DISPLAY_RATE_CHECKER +1;
	int DISPLAY_ADD_CREDIT = DISPLAY_CHANGE_PSSWD +1;
	int DISPLAY_CREDIT_HISTORY = DISPLAY_ADD_CREDIT + 1;  
	int DISPLAY_CREDIT_EXPRESS = DISPLAY_CREDIT_HISTORY + 1;
	int DISPLAY_MOBILE_RECHARGE = DISPLAY_CREDIT_EXPRESS + 1;
	int DISPLAY_CALL_SETTING = DISPLAY_MOBILE_RECHARGE+1;
	int DISPLAY_REFER_A_FRIEND = DISPLAY_CALL_SETTING+1;
	/**
	 * Fixed codes 20 to 30 tag follow-up requests that have no menu row. They sit above 12, so the
	 * chained menu codes cannot collide with them.
	 */
	int DISPLAY_REFER_A_FRIEND_SHARE = 20 ;
	int DISPLAY_SIM_CARD = DISPLAY_REFER_A_FRIEND+1;
	int DISPLAY_SIM_CARD_ITEM = 21 ;
	int DISPLAY_CALL_FORWORDING = DISPLAY_SIM_CARD+1;
	int DISPLAY_GET_COUNTY = 22;
	int DISPLAY_GET_DID = 23;
	int DISPLAY_BUY_DID = 24;
	int UPDATE_ASOCIATE_NUMBER = 25;
	int UPDATE_DID_NUMBER = 26;
	int DELETE_DID_NUMBER = 27;
	int updateAsociatenumber = 28;
	int RELEASE_DID = 29;
	int get_phone_by_package = 30;
	int DISPLAY_SIM_CARD_HISTORY = DISPLAY_CALL_FORWORDING+1;
	int LOGOUT = DISPLAY_SIM_CARD_HISTORY + 1;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		View v = inflater.inflate(R.layout.accountplaceholder, container, false);
		contentPlaceHolder = (LinearLayout) v.findViewById(R.id.placeholder);
		header = (RelativeLayout) v.findViewById(R.id.header);
		update = (TextView) v.findViewById(R.id.update);
		back = (TextView) v.findViewById(R.id.back);
		// Both header views stay hidden on the menu. Only the profile and Add Credit screens make
		// them visible again.
		back.setVisibility(View.GONE);
		update.setVisibility(View.GONE);
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = pref.edit();

		pb=(ProgressBar)v.findViewById(R.id.pb);
		pb.setVisibility(View.GONE);
		
		// The label order must match the DISPLAY_ chain above. Inserting a label without shifting
		// the chain would send taps to the wrong action.
		createMainList("My Profile","Rate Checker","Change Password",
				"Add Credit","Credit History","Credit Express","Mobile Recharge","Call Setting"
				,"Refer a Friend","Buy SIM Card","Call Forwording","SIM Card History","Log Out");
		// Builds the menu list view and puts it in the placeholder, which is empty at this point.
		setProfile();
		// The flag is set true while the menu is showing. Most menu actions set it false on tap,
		// and onDetach sets it back to true.
		LinphoneActivity.MYACCOUNT = true;
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void createMainList(String...items ){

		// Clearing first means a second onCreateView on the same fragment rebuilds the 13 rows
		// instead of appending another 13.
		mainlist.clear();
		for(String item : items){
			HashMap<String,String> hm = new HashMap<String, String>();
			hm.put("acc_item", item);
			mainlist.add(hm);
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uri.encode percent-escapes the stored value, so a name or password containing spaces, '&' or
	 * '=' fits into the query of the formatted URL. For example, "a b" becomes "a%20b". getPass
	 * below does the same.
	 */
	private String getUser(){
		return Uri.encode(LinphoneUtils.getPrefText(getActivity(), R.string.pref_name_key));
	}
	
	private String getPass(){
		return Uri.encode(LinphoneUtils.getPrefText(getActivity(), R.string.pref_passwd_key));		
	}

	/** Piece i of the share texts; empty until they have come, or when the answer lacks it. */
	private String share(int i){
		// For example, with shareData "t0#t1#t2#t3", share(2) returns "t2" and share(5) returns
		// "". Before the reply arrives, shareData is null and every call returns "".
		String[] parts = shareData == null ? new String[0] : shareData.split("#");
		return i < parts.length ? parts[i] : "";
	}
	
	private void setProfile() {
		// The menu is built from a fresh inflation each time. Reopening the menu re-runs this
		// method and does not reuse a saved view.
		View v = getActivity().getLayoutInflater().inflate(R.layout.myaccount, null);
		account = (ListView) v.findViewById(R.id.account);
		mainadapter = new MyMenuAdapter(getActivity(), mainlist, R.layout.accountlist_item, new String[] { "acc_item" }, new int[] { R.id.acc_item });
		account.setAdapter(mainadapter);
		// Positions are tested in the order of the DISPLAY_ chain. Positions with no branch (none
		// exist for 0 to 12) would do nothing.
		account.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index,
					long arg3) {
				if (index == DISPLAY_PROFILE) {
					LinphoneActivity.MYACCOUNT = false;
					String	url = String.format(LinphoneUtils.GET_PROFILE, getUser(), getPass());	
					// Every network action follows the same pattern: build the URL, call
					// isHighBandwidthConnection, then start a task or show the "No Connection
					// Available" toast. No request is made without a fast connection.
					if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
						new FetchParseDataTask(DISPLAY_PROFILE).execute(url);
					}else{
						LinphoneUtils.Toast(getActivity(), "No Connection Available");
					}
				} else if (index == DISPLAY_RATE_CHECKER) {
					LinphoneActivity.MYACCOUNT = false;
					String url = String.format(LinphoneUtils.GET_COUNTRY, getUser(), getPass());
					if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
						new FetchParseDataTask(DISPLAY_RATE_CHECKER).execute(url);
					}else{
						LinphoneUtils.Toast(getActivity(), "No Connection Available");
					}
				} else if (index == DISPLAY_CHANGE_PSSWD) {
					LinphoneActivity.MYACCOUNT = false;
					displayChangePsswd();
				} else if (index == DISPLAY_ADD_CREDIT){
					LinphoneActivity.MYACCOUNT = false;
					String url = String.format(LinphoneUtils.ADD_CREDIT_INFO, getUser(), getPass());	
					if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
						new FetchParseDataTask(DISPLAY_ADD_CREDIT).execute(url);
					}else{
						LinphoneUtils.Toast(getActivity(), "No Connection Available");
					}
				}else if(index == DISPLAY_CREDIT_HISTORY){
					LinphoneActivity.MYACCOUNT = false;
					// The inline spinner is shown before the request. It is hidden in
					// onPostExecute once the reply arrives.
					pb.setVisibility(View.VISIBLE);
					String url = String.format(LinphoneUtils.CREDIT_HISTORY, getUser(), getPass());	
					if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
						new FetchParseDataTask(DISPLAY_CREDIT_HISTORY).execute(url);
					}else{
						LinphoneUtils.Toast(getActivity(), "No Connection Available");
					}
				}else if(index == DISPLAY_CREDIT_EXPRESS){
					LinphoneActivity.MYACCOUNT = false;
					pb.setVisibility(View.VISIBLE);
					displayCreditExpres();
				}else if(index == DISPLAY_MOBILE_RECHARGE){
					// Unlike the other branches, Mobile Recharge and Call Setting leave
					// LinphoneActivity.MYACCOUNT unchanged.
					pb.setVisibility(View.VISIBLE);
					displayMobileRecharge();
				}else if(index==DISPLAY_CALL_SETTING){
					pb.setVisibility(View.VISIBLE);
					displayCallSetting();
				}
				else if(index == DISPLAY_REFER_A_FRIEND){
					LinphoneActivity.MYACCOUNT = false;
					pb.setVisibility(View.VISIBLE);
					displayReferFriend();
				}else if(index == DISPLAY_SIM_CARD){
					LinphoneActivity.MYACCOUNT = false;
					pb.setVisibility(View.VISIBLE);
					String url = String.format(LinphoneUtils.SIM_CARD, getUser(), getPass());	
					if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
						new FetchParseDataTask(DISPLAY_SIM_CARD).execute(url);
					}else{
						LinphoneUtils.Toast(getActivity(), "No Connection Available");
					}
				}else if(index == DISPLAY_CALL_FORWORDING){
					LinphoneActivity.MYACCOUNT = false;
					pb.setVisibility(View.VISIBLE);
					String url = String.format(LinphoneUtils.CALL_FORWORDING, getUser(), getPass());	
					if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
						new FetchParseDataTask(DISPLAY_CALL_FORWORDING).execute(url);
					}else{
						LinphoneUtils.Toast(getActivity(), "No Connection Available");
					}						
				}else if(index == DISPLAY_SIM_CARD_HISTORY){
					LinphoneActivity.MYACCOUNT = false;
					pb.setVisibility(View.VISIBLE);
					String url = String.format(LinphoneUtils.SIM_CARD_HISTORY, getUser(), getPass());	
					if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
						new FetchParseDataTask(DISPLAY_SIM_CARD_HISTORY).execute(url);
					}else{
						LinphoneUtils.Toast(getActivity(), "No Connection Available");
					}											
				}
				else if(index==LOGOUT){
					LinphoneUtils.getSPEditor(getActivity()).putBoolean(getString(R.string.first_launch_suceeded_once_key), false).commit();
					LinphoneActivity.instance().exit();
				}
			}
			// Shows three toggles and keeps them mutually exclusive by hand. Save sends the chosen
			// mode to the server and stores it under the "Call" preference.
			private void displayCallSetting() {
				String str;
				View view = getActivity().getLayoutInflater().inflate(R.layout.myaccounts, null);
				view.findViewById(R.id.callsetting).setVisibility(View.VISIBLE);
				final ToggleButton sip = (ToggleButton) view.findViewById(R.id.sipCall);
				final ToggleButton call = (ToggleButton) view.findViewById(R.id.callthrough);
				final ToggleButton callback = (ToggleButton) view.findViewById(R.id.callback);
				Button save = (Button) view.findViewById(R.id.callsetsave);
				 // A missing "Call" preference counts as "sip". A stored "callback" value checks
				 // none of the toggles, because only "sip" and "callthrough" are matched.
				 str = LinphoneUtils.getSP(getActivity()).getString("Call", "sip");
				if(str.equals("sip")){
					sip.setChecked(true);
				}else if(str.equals("callthrough")){
					call.setChecked(true);
				}
			// The callback toggle is hidden, so in practice only the sip and callthrough toggles
			// can be tapped.
			callback.setVisibility(View.GONE);	
				   // One shared listener switches on the view id. Checking one toggle unchecks the
				   // others. Unchecking a toggle does not check another, so Save can find none
				   // checked.
				   android.view.View.OnClickListener listener =new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch(v.getId()){
						case R.id.sipCall :
							if(sip.isChecked()){
								call.setChecked(false);
								callback.setChecked(false);
							}
							break;
						case R.id.callthrough :
							if(call.isChecked()){
								sip.setChecked(false);
								callback.setChecked(false);
							}
							break;
						case R.id.callback:
							if(callback.isChecked()){
								call.setChecked(false);
								sip.setChecked(false);
								// Only the callback toggle writes its preference on tap. The other
								// two modes are written only when Save is pressed.
								LinphoneUtils.getSP(getActivity()).edit().putString("Call", "callback").commit();								
							}
							break;
						case R.id.callsetsave:
							String url=null;
							// The three flags are passed in this order: sip gives YES, NO, NO and
							// callthrough gives NO, NO, YES. If neither is checked, the break
							// leaves the switch with no request and no preference change.
							if(sip.isChecked()){
							 url=String.format(LinphoneUtils.CHANGE_CALL_SETTING, getUser(),getPass(),"YES","NO","NO");
							 // The preference is committed before the connection check, so the
							 // local mode changes even when no request can be sent.
							 LinphoneUtils.getSP(getActivity()).edit().putString("Call", "sip").commit();	
							}else if(call.isChecked()){
							 url=String.format(LinphoneUtils.CHANGE_CALL_SETTING, getUser(),getPass(),"NO","NO","YES");
							 LinphoneUtils.getSP(getActivity()).edit().putString("Call", "callthrough").commit();
							}else
								break;
							if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
								new FetchParseDataTask(DISPLAY_CALL_SETTING).execute(url);
							}else{
								LinphoneUtils.Toast(getActivity(), "No Connection Available");
							}
							break;
						}					}
				};
				sip.setOnClickListener(listener);
				call.setOnClickListener(listener);
				callback.setOnClickListener(listener);				
				save.setOnClickListener(listener);
				// The spinner shown by the menu tap is hidden here, because this screen is built
				// synchronously and needs no reply.
				pb.setVisibility(View.GONE);
				contentPlaceHolder.removeAllViews();
				contentPlaceHolder.addView(view);
			}

			// Starts a fetch of the share texts into shareData and shows four invite buttons at
			// once. Each button reads its text when tapped, so a tap before the reply arrives
			// sends an empty text.
			private void displayReferFriend() {
				View view = getActivity().getLayoutInflater().inflate(R.layout.share_option, null);

				String url=String.format(LinphoneUtils.REFER_A_FRIEND_SHAREDATA);
				if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
					// The reply to this request only fills shareData (see the
					// DISPLAY_REFER_A_FRIEND_SHARE branch). It changes no view.
					new FetchParseDataTask(DISPLAY_REFER_A_FRIEND_SHARE).execute(url);
				}else{
					LinphoneUtils.Toast(getActivity(), "No Connection Available");
				}
				Button email = (Button) view.findViewById(R.id.invite_via_email);
				Button sms = (Button) view.findViewById(R.id.invite_via_sms);
				Button whatsapp = (Button) view.findViewById(R.id.invite_via_whatsapp);
				Button facebook = (Button) view.findViewById(R.id.invite_via_faceb);
				// Reuses the SMS layout as an email form. The number row and add-recipient control
				// are hidden, and the labels are renamed.
				email.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						View view = getActivity().getLayoutInflater().inflate(R.layout.sms_ui, null);
						final EditText to = (EditText) view.findViewById(R.id.smsno);
						final EditText msg = (EditText) view.findViewById(R.id.smsmsg);
						view.findViewById(R.id.linearLayout1).setVisibility(View.GONE);
						view.findViewById(R.id.addSmsto).setVisibility(View.GONE);
						// Piece 2 of the '#'-separated share reply is the editable email body. SMS
						// uses piece 1, the first messaging app uses piece 0, and the second app
						// uses piece 3.
						msg.setText(share(2));
						TextView tv2 = (TextView) view.findViewById(R.id.textView4);
						tv2.setText("Each time a referral signs up as a new customer, you earn "+  pound +"10 calling time. Refer 10 people and get "+ pound+"100 worth calling time!!");
						tv2.setTextColor(0xffffff);
						tv2.setTextSize(11);
						((TextView) view.findViewById(R.id.textView1)).setText("Email:");
						((TextView) view.findViewById(R.id.textView3)).setText("Editable Message");
						TextView tv = (TextView) view.findViewById(R.id.textView2);
						tv.setVisibility(View.GONE);
						Button submit = (Button) view.findViewById(R.id.send);
						submit.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								String url;
								// Checks in order: the address field must not be empty, then the
								// trimmed address must pass isValidEmail. Only then is the request
								// sent, with the untrimmed address and the message text.
								if((to.getText().toString().length())!=0){
									url = String.format(LinphoneUtils.REFER_A_FRND, getUser(), getPass(), to.getText().toString(), msg.getText().toString());	
									boolean isValid = LinphoneUtils.isValidEmail(to.getText().toString().trim());
									if(isValid){
										if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
											new FetchParseDataTask(DISPLAY_REFER_A_FRIEND).execute(url);
										}else{
											LinphoneUtils.Toast(getActivity(), "No Connection Available");
										}
									}else{
										LinphoneUtils.Toast(getActivity(), "Invalid Email Address");
									}
								}else{
									LinphoneUtils.Toast(getActivity(), "Fields cannot be blank");
								}
							}
						});
						contentPlaceHolder.removeAllViews();
						contentPlaceHolder.addView(view);
					}
				});
				sms.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Opens the platform SMS composer through the legacy MIME type, with piece
						// 1 of the share texts prefilled as the body.
						Intent smsIntent = new Intent(Intent.ACTION_VIEW);
						smsIntent.setType("vnd.android-dir/mms-sms");
						smsIntent.putExtra("sms_body",share(1));
						startActivity(smsIntent);
					}
				});

				whatsapp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						PackageManager pm=getActivity().getPackageManager(); 
						try {              
							Intent waIntent = new Intent(Intent.ACTION_SEND);
							waIntent.setType("text/plain");
							String text = share(0);
							// getPackageInfo throws NameNotFoundException when the named package
							// is missing. That skips the rest of the block and shows the
							// not-installed toast instead of starting an intent no app can take.
							pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
							//Check if package exists or not. If not then code 
							//in catch block will be called
							waIntent.setPackage("com.whatsapp");
							waIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
							// setPackage limits the chooser to that one package. The chooser still
							// appears, wrapping the single target.
							startActivity(Intent.createChooser(waIntent, "Share with"));           
						} catch (PackageManager.NameNotFoundException e) {
							Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
						} 		
					}
				});
				facebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						Intent shareIntent = new Intent(Intent.ACTION_SEND);                         
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, share(3) );
						// Lists every activity that accepts plain-text ACTION_SEND and launches
						// the first one whose class name contains the matched substring. If none
						// match, the loop ends and nothing happens.
						List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(shareIntent,  0);
						for (final ResolveInfo app : activityList) 
						{ 
							if (app.activityInfo.name.contains("facebook") ){ 
								final ActivityInfo activity = app.activityInfo;      
								final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
								shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
								// The explicit component, the launcher category and the new-task
								// flags make the share start that exact activity in its own task.
								shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								shareIntent.setComponent(name);
								getActivity().startActivity(shareIntent);
								break;
							}
						}                          

					}  
				});                                 
				contentPlaceHolder.removeAllViews();  
				contentPlaceHolder.addView(view);
			}

			// Reuses the change-password layout. The first field becomes the recipient number with
			// a numeric keypad, and the other two fields are hidden.
			private void displayMobileRecharge() {
				View view = getActivity().getLayoutInflater().inflate(R.layout.myaccounts, null);
				view.findViewById(R.id.changepasswd).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.textView3)).setText("Recipient Number:");
				TextView tv2=(TextView)view.findViewById(R.id.textView4);
				tv2.setText("(Eg. 91******10 with international country code");
				tv2.setTextSize(14);
				TextView tv3=(TextView)view.findViewById(R.id.textView5);
				tv3.setVisibility(View.GONE);
				final EditText oldp = (EditText) view.findViewById(R.id.oldpswd);
				oldp.setInputType(InputType.TYPE_CLASS_NUMBER);
				final EditText newp = (EditText) view.findViewById(R.id.newpswd);
				newp.setInputType(InputType.TYPE_CLASS_TEXT);
				newp.setVisibility(View.GONE);
				final EditText confp = (EditText) view.findViewById(R.id.confpswd);
				confp.setVisibility(View.GONE);
				Button submit = (Button) view.findViewById(R.id.submitpwd);
				submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String url;
						// Only a blank (after trim) number is rejected. The untrimmed text is what
						// goes into the MOBILE_RECHG URL.
						if(oldp.getText().toString().trim().length() != 0){
							url = String.format(LinphoneUtils.MOBILE_RECHG,getUser(),getPass(),oldp.getText().toString());		
							if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
								new FetchParseDataTask(DISPLAY_MOBILE_RECHARGE).execute(url);
							}else{
								LinphoneUtils.Toast(getActivity(), "No Connection Available");
							}
						}else{
							LinphoneUtils.Toast(getActivity(), "Fields cannot be blank");
						}
					}
				});   
				pb.setVisibility(View.GONE);
				contentPlaceHolder.removeAllViews();
				contentPlaceHolder.addView(view);
			}

			// Reuses the change-password layout with two visible fields: the first holds a numeric
			// caller ID, the second an amount. The confirm field is hidden.
			private void displayCreditExpres() {
				View view = getActivity().getLayoutInflater().inflate(R.layout.myaccounts, null);
				view.findViewById(R.id.changepasswd).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.textView3)).setText("Caller ID:");
				((TextView)view.findViewById(R.id.textView4)).setText("Amount:");
				TextView tv3=(TextView)view.findViewById(R.id.textView5);
				tv3.setVisibility(View.GONE);
				final EditText oldp = (EditText) view.findViewById(R.id.oldpswd);
				oldp.setInputType(InputType.TYPE_CLASS_NUMBER);
				final EditText newp = (EditText) view.findViewById(R.id.newpswd);
				newp.setInputType(InputType.TYPE_CLASS_TEXT);
				final EditText confp = (EditText) view.findViewById(R.id.confpswd);
				confp.setVisibility(View.GONE);
				Button submit = (Button) view.findViewById(R.id.submitpwd);
				submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String url;
						if(oldp.getText().toString().trim().length() != 0 && newp.getText().toString().trim().length() != 0 ){
							url = String.format(LinphoneUtils.CREDIT_EXPRESS,getUser(),getPass(),oldp.getText().toString(), newp.getText().toString());		
							// Both URLs are built from the same inputs before any reply. The
							// second one is kept in create_url and sent only if the server later
							// asks and the user accepts.
							create_url = String.format(LinphoneUtils.CREATE_CREDIT_EXPRESS,getUser(),getPass(),oldp.getText().toString(), newp.getText().toString());
							if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
								new FetchParseDataTask(DISPLAY_CREDIT_EXPRESS).execute(url);
							}else{
								LinphoneUtils.Toast(getActivity(), "No Connection Available");
							}
						}else{
							LinphoneUtils.Toast(getActivity(), "Fields cannot be blank");
						}
					}
				});   
				pb.setVisibility(View.GONE);
				contentPlaceHolder.removeAllViews();
				contentPlaceHolder.addView(view);
			}

			// The screen needs old, new and confirm entries. It checks the old entry against the
			// stored password before any request.
			private void displayChangePsswd() {
				View view = getActivity().getLayoutInflater().inflate(R.layout.myaccounts, null);
				view.findViewById(R.id.changepasswd).setVisibility(View.VISIBLE);
				final EditText oldp = (EditText) view.findViewById(R.id.oldpswd);
				final EditText newp = (EditText) view.findViewById(R.id.newpswd);
				final EditText confp = (EditText) view.findViewById(R.id.confpswd);
				Button submit = (Button) view.findViewById(R.id.submitpwd);
				submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String url;
						// Checks in order: none of the three fields is blank after trimming, the
						// trimmed old entry equals the stored password, and the trimmed new and
						// confirm entries match. Each failure shows its own toast and sends
						// nothing.
						if(newp.getText().toString().trim().length() != 0 && confp.getText().toString().trim().length() != 0 && oldp.getText().toString().trim().length() != 0){
							// The stored password is compared as saved, without the Uri encoding
							// that getPass applies.
							String old = LinphoneUtils.getSP(getActivity()).getString(getString(R.string.pref_passwd_key), "");
							if(old.equals(oldp.getText().toString().trim())){
								if(newp.getText().toString().trim().equals(confp.getText().toString().trim())){
									// The old and confirm texts are encoded separately here,
									// without trimming, because getPass would read the stored
									// value instead of what was typed.
									url = String.format(LinphoneUtils.CHANGE_PSWD,getUser(),Uri.encode(oldp.getText().toString()), Uri.encode(confp.getText().toString()));		
									if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
										// newPass is set only when a request is actually started,
										// just before execute.
										newPass = confp.getText().toString();
										new FetchParseDataTask(DISPLAY_CHANGE_PSSWD).execute(url);
									}else{
										LinphoneUtils.Toast(getActivity(), "No Connection Available");
									}
								}else{
									LinphoneUtils.Toast(getActivity(), "New Password and Confirm Password must be same!");
								}
							}else{
								LinphoneUtils.Toast(getActivity(), "Invalid old password");
							}
						}else{
							LinphoneUtils.Toast(getActivity(), "Password fields cannot be blank");
						}
					}
				});   
				contentPlaceHolder.removeAllViews();
				contentPlaceHolder.addView(view);
			}
		});
		// The list is filled before the adapter is created, so this refresh redraws rows already
		// present.
		mainadapter.notifyDataSetChanged();
		contentPlaceHolder.removeAllViews();
		contentPlaceHolder.addView(v);
	}

	protected void displayAccessNumber() {
	}

	/**
	 * Shows a web page loaded from ADD_CREDIT_WEBURL with the encoded credentials. The reply
	 * passed in is not read. The header's update view becomes Refresh and back returns to the
	 * account menu.
	 */
	private void displayAddCredit(String result) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.myaccounts, null);
		v.findViewById(R.id.addcredit_web).setVisibility(View.VISIBLE);
		final WebView web = (WebView) v.findViewById(R.id.webView1);
		final ProgressBar pbar = (ProgressBar) v.findViewById(R.id.progressBar1);
		pbar.setVisibility(View.VISIBLE);
		WebSettings settings = web.getSettings();
		// JavaScript is turned on for the page loaded below.
		settings.setJavaScriptEnabled(true);
		String url = String.format(LinphoneUtils.ADD_CREDIT_WEBURL, getUser(), getPass());
		web.setWebViewClient(new WebViewClient() {		
			// Returning true after loadUrl keeps every followed link inside this WebView instead
			// of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				view.loadUrl(url);  
				return true;  
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the loader once any page finishes. The Refresh handler shows it again
				// before reloading.
				if(pbar.isShown())
					pbar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onReceivedError (WebView view, 
					int errorCode, 
					String description, 
					String failingUrl) {
				LinphoneUtils.Toast(getActivity(), "Error:" + description);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels that load. The page is not shown over a connection
				// with a failed certificate.
				handler.cancel();
			}
		});
		web.requestFocus(View.FOCUS_DOWN);
		// Requests focus for the WebView on each press and release if it lacks focus. Returning
		// false lets the WebView still handle the touch itself.
		web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		web.loadUrl(url);
		// The URL captured here is effectively final, so Refresh always reloads the starting page,
		// not the page currently shown.
		update.setVisibility(View.VISIBLE);
		update.setText("Refresh");
		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pbar.setVisibility(View.VISIBLE);
				web.loadUrl(url);
			}
		});
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back hands over to the activity's displayMyAccount rather than rebuilding the
				// menu inside this fragment.
				LinphoneActivity.instance().displayMyAccount();
			}
		});
		contentPlaceHolder.removeAllViews();
		contentPlaceHolder.addView(v);
	}
	/**
	 * Fills a profile form from the '@@'-separated reply. The header's update view switches the
	 * form into edit mode, and the save button posts the edited fields.
	 */
	private void displayProfile(String result) {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.myaccounts, null);
		view.findViewById(R.id.addcredit).setVisibility(View.VISIBLE);
		// The header's update view is shown as the way into edit mode. Its click handler is
		// attached after the form is filled, further down.
		update.setVisibility(View.VISIBLE);
		final EditText fnamee = (EditText) view.findViewById(R.id.fname);
		final EditText lnamee = (EditText) view.findViewById(R.id.lname);
		final EditText emaile = (EditText) view.findViewById(R.id.email);
		final EditText phonee = (EditText) view.findViewById(R.id.phone);
		final EditText addresse = (EditText) view.findViewById(R.id.address);
		final EditText citye = (EditText) view.findViewById(R.id.city);
		final EditText countrye = (EditText) view.findViewById(R.id.country);
		final EditText statee = (EditText) view.findViewById(R.id.state);
		final EditText bale = (EditText) view.findViewById(R.id.balance);
		final EditText zipe = (EditText) view.findViewById(R.id.zip);
		final EditText sipide = (EditText) view.findViewById(R.id.sipid);

		final Button upd = (Button) view.findViewById(R.id.button2);
		upd.setTextSize(20);
		upd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url;
				String fname = fnamee.getText().toString();
				String lname, phone, country, address, zip, state, city ;
				// An empty field is sent as the literal "None", so the format never gets an empty
				// slot. Email, balance and SIP id are not part of the update.
				if(fname.length() == 0)
					fname = "None";
				lname = lnamee.getText().toString();
				if(lname.length() == 0)
					lname = "None";
				phone = phonee.getText().toString();
				if(phone.length() == 0)
					phone = "None";
				country = countrye.getText().toString();
				if(country.length() == 0)
					country = "None";
				address = addresse.getText().toString();
				if(address.length() == 0)
					address = "None";
				zip = zipe.getText().toString();
				if(zip.length() == 0)
					zip = "None";
				state = statee.getText().toString();
				if(state.length() == 0)
					state = "None";
				city = citye.getText().toString();
				if(city.length() == 0)
					city = "None";
				// The order passed is user, password, first name, last name, phone, country,
				// address, city, state, zip. UPDATE_PROFILE's placeholders must take the same
				// order.
				url = String.format(LinphoneUtils.UPDATE_PROFILE, getUser(), getPass(), fname, lname, phone, country, address, city, state, zip);
				if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
					new FetchParseDataTask(UPDATE_PRO).execute(url);
				}else{
					LinphoneUtils.Toast(getActivity(), "No Connection Available");
				}
			}
		});
		String str[] = result.split("@@");
		// The fields are filled only when the reply has exactly 11 parts. Any other count leaves
		// the form blank without an error.
		if(str.length == 11){
			// The reply order is: 0 first name, 1 email, 2 phone, 3 country, 4 balance, 5 last
			// name, 6 address, 7 city, 8 state, 9 zip, 10 SIP id. That is why the indices here
			// jump around.
			fnamee.setText(str[0].trim());
			lnamee.setText(str[5].trim());
			emaile.setText(str[1].trim());
			phonee.setText(str[2].trim());
			addresse.setText(str[6].trim());
			citye.setText(str[7].trim());
			countrye.setText(str[3].trim());
			statee.setText(str[8].trim());
			// A balance of "$5.00" is shown with the currency prefix taken from
			// LinphoneUtils.currency in place of '$'. Every '#' is removed from the SIP id below.
			bale.setText(str[4].trim().replace("$", pound));
			zipe.setText(str[9].trim());
			sipide.setText(str[10].trim().replace("#", ""));
		}
		contentPlaceHolder.removeAllViews();
		contentPlaceHolder.addView(view);
		// Edit mode enables the editable fields, hides the three fields that are not sent back
		// (email, balance, SIP id), shows the save button and hides this trigger.
		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fnamee.setEnabled(true);
				lnamee.setEnabled(true);
				emaile.setVisibility(View.GONE);
				phonee.setEnabled(true);
				addresse.setEnabled(true);
				citye.setEnabled(true);
				countrye.setEnabled(true);
				statee.setEnabled(true);
				bale.setVisibility(View.GONE);
				zipe.setEnabled(true);
				sipide.setVisibility(View.GONE);
				upd.setVisibility(View.VISIBLE);
				update.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Detaching restores the flag to true, the same value it held while the menu was showing.
		LinphoneActivity.MYACCOUNT = true;
	}

	/**
	 * Each request uses a new instance whose task code decides how onPostExecute handles the
	 * reply. The display methods run on the main thread from onPostExecute and build the next
	 * screen, often starting another instance.
	 */
	class FetchParseDataTask extends AsyncTask<String, String, String>{

		ProgressDialog pb;
		ArrayList<HashMap<String, String>> hlist = new ArrayList<HashMap<String, String>>();
		HashMap<String, String>hmap = null;
		private String listText;
		int task;
		/**
		 * Rate plan lists filled by displayRatePlan. alist holds the display labels and alist1
		 * holds the full matching entries, appended together so the same position refers to the
		 * same plan.
		 */
		ArrayList<String> alist = new ArrayList<String>();
		ArrayList<String> alist1 = new ArrayList<String>();

		public FetchParseDataTask(int task) {	
			this.task = task;
		}

		/**
		 * Shows a modal dialog whose content is replaced with a bare spinner. It is dismissed
		 * first thing in onPostExecute.
		 */
		protected void onPreExecute() {
			super.onPreExecute();	
			pb=new ProgressDialog(getActivity());
			pb.show();
			pb.setContentView(new ProgressBar(getActivity()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected String doInBackground(String... params) {
			// Only the first URL is fetched. A null return reaches onPostExecute as the "Server
			// not Responding" toast.
			return LinphoneUtils.getResponseString(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// This pb is the task's ProgressDialog. Its context is still usable for the preference
			// write below even when getActivity() has already become null.
			pb.dismiss();
			super.onPostExecute(result);
			// A password the server took is kept even when this screen has been left meanwhile.
			if(task == DISPLAY_CHANGE_PSSWD && "Password changed".equals(result))
				LinphoneUtils.getSPEditor(pb.getContext()).putString(pb.getContext().getString(R.string.pref_passwd_key), newPass).commit();
			// Once this screen is left, only Credit Express's reply to Accept, which has replaced
			// this screen at once and shows on the main screen, is still handled.
			if(getActivity() == null && (task != DISPLAY_CREDIT_EXPRESS || result == null || result.contains("CallerID not found")))
				return;
			// The placeholder and menu views belong to the fragment. The guard above has returned
			// for every detached case except the Credit Express reply, which uses
			// LinphoneActivity.instance() for its toast.
			MyAccount.this.pb.setVisibility(View.GONE);
			if(result!=null){
				if (task == DISPLAY_RATE_CHECKER) {
					display_rate_checker(result);
				}
				else if (task == RATE_CHECK) {
					displayRates(result);
				}
				else if (task == RECHARGE_CHECK) {
					Log.i("Recharges Log", result);
					// A reply with "</div>" is judged by the text after its first "</div>", and
					// SUCCESS is checked before ERROR. Otherwise, a reply containing ERROR shows
					// the text after its first '='. Any other reply shows nothing.
					if(result.contains("</div>")){
						String str = result.split("</div>")[1];
						if(str.contains("SUCCESS")){
							showDialog("Recharge","Recharged Successfully",false);
						}
						else if(str.contains("ERROR")){
							showDialog("Recharge","Recharges Failed. Please try again.",false);
						}
					}else{
						if(result.contains("ERROR"))
							showDialog("Recharge",result.split("=")[1],false);
					}
				}
				else if (task == DISPLAY_CHANGE_PSSWD) {
					// The server's text is shown as is, whatever it says. The activity then
					// re-applies its configuration and returns to the dialer.
					LinphoneUtils.Toast(getActivity(), result);
					LinphoneActivity.instance().applyConfigChangesIfNeeded();
					LinphoneActivity.instance().setAddressAndGoToDialer("");
				}
				else if (task == DISPLAY_CREDIT_HISTORY) {
					displayCreditHistory(result);
				}
				else if (task == DISPLAY_SIM_CARD) {
					displaySimCard(result);
				}
				else if (task == get_phone_by_package ) {
					showPackageWithPhone(result);
				}else if (task == DISPLAY_CALL_FORWORDING) {
					displayCallForwording(result);
				}else if (task == DISPLAY_SIM_CARD_HISTORY) {
					displaySimCardHistory(result);
				}else if (task == DISPLAY_GET_COUNTY) {
					displayDIDCountires(result);
				}else if (task == DISPLAY_GET_DID) {
					displayGetDID(result);
				}else if (task == DISPLAY_BUY_DID) {
					// The DID buy, update, delete and release results all show the server's text
					// and then call setSettings with an empty string.
					LinphoneUtils.Toast(getActivity(), result);
					LinphoneActivity.instance().setSettings("");
				}
				else if (task == UPDATE_ASOCIATE_NUMBER) {
					displayUpdateDID(result);
				}
				else if (task == UPDATE_DID_NUMBER) {
					LinphoneUtils.Toast(getActivity(), result);
					LinphoneActivity.instance().setSettings("");
				}
				else if (task == updateAsociatenumber) {
					LinphoneUtils.Toast(getActivity(), result);
					LinphoneActivity.instance().setSettings("");
				}
				else if (task == DELETE_DID_NUMBER) {
					LinphoneUtils.Toast(getActivity(), result);
					LinphoneActivity.instance().setSettings("");
				}
				else if (task == RELEASE_DID) {
					LinphoneUtils.Toast(getActivity(), result);
					LinphoneActivity.instance().setSettings("");
				}
				else if (task == DISPLAY_CREDIT_EXPRESS) {
					// The Credit Express reply goes to performcreditexpress, including the reply
					// to the follow-up sent from the Accept button.
					performcreditexpress(result);
				}
				else if (task == DISPLAY_REFER_A_FRIEND_SHARE) {
					// No view changes here. The share buttons read shareData through share(i) when
					// they are tapped.
					shareData = result;
				}
				else if (task == DISPLAY_REFER_A_FRIEND) {
					LinphoneUtils.Toast(getActivity(), result);
					LinphoneActivity.instance().setAddressAndGoToDialer("");
				}else if (task == DISPLAY_MOBILE_RECHARGE) {
					// For example, "ERROR==bad number" shows "bad number". A reply with "</div>"
					// passes only the text after its first "</div>" to displayRatePlan.
					if(result.contains("ERROR="))
						LinphoneUtils.Toast(getActivity(), result.split("==")[1]);
					else if(result.contains("</div>")){
						String str = result.split("</div>")[1];
						displayRatePlan(str);
					}
				}
				else if (task == DISPLAY_PROFILE) {
					displayProfile(result);
				}
				else if (task == UPDATE_PRO) {
					LinphoneUtils.Toast(getActivity(), result);
					LinphoneActivity.instance().setAddressAndGoToDialer("");
				}
				else if (task == DISPLAY_ADD_CREDIT) {
					displayAddCredit(result);
				}
				else if (task == ADD_CUSER) {
					LinphoneUtils.Toast(getActivity(), result);
					LinphoneActivity.instance().setAddressAndGoToDialer("");
				}
				else if (task == DISPLAY_SIM_CARD_ITEM) {
					LinphoneUtils.Toast(getActivity(), result);
					LinphoneActivity.instance().setAddressAndGoToDialer("");
				}
				else if (task == DISPLAY_CALL_SETTING) {
					LinphoneUtils.Toast(getActivity(), result);
					LinphoneActivity.instance().setAddressAndGoToDialer("");
				}
			}else
				LinphoneUtils.Toast(getActivity(), "Server not Responding");
		}

		/**
		 * Expects "header=plans". The header is '@'-separated, with 0 the number, 1 the provider,
		 * 2 a code, 3 a unit text and 4 a numeric limit. The plans are '#'-separated "label@price"
		 * entries. Only plans whose price is below the limit are listed.
		 */
		private void displayRatePlan(String strs) {

			String[] rates = strs.split("[=]");
			final String[] ratinfo = rates[0].split("[@]");
			// The screen is built only when the reply has exactly one '='. Otherwise nothing is
			// shown and the placeholder keeps the previous screen.
			if (rates.length==2){
				 System.out.println("the double is "+ratinfo[4].trim());
				final LayoutInflater inflate = getActivity().getLayoutInflater();
				final View view = inflate.inflate(R.layout.myaccounts, null);
				view.findViewById(R.id.rateplans).setVisibility(View.VISIBLE);				
				ListView lv = (ListView)view.findViewById(R.id.ratelist);
				TextView tv1 = (TextView)view.findViewById(R.id.provider);
				TextView tv2 = (TextView)view.findViewById(R.id.code);
				tv1.setText(ratinfo[1]);

				tv2.setText(ratinfo[2]);
				String[] str = rates[1].split("[#]");
				if(str.length!=0)
				{
					for(int i =0; i<str.length; i++)
					{

						if(str[i].contains("@"))
						{
							String amt[] = str[i].split("[@]");
							String amount[]= amt[1].trim().split(" ");
							System.out.println("the double is "+ratinfo[4].trim());

							if(Double.parseDouble(ratinfo[4].trim()) > Double.parseDouble(amount[0].trim())){
								alist.add(amt[0]);
								alist1.add(str[i]);}
						}

					}

				}
				// When no plan qualifies, a single notice row is shown. alist1 stays empty, so
				// tapping it does nothing.
				if(alist.isEmpty())
				{
					alist.add("No rate plan available due to insufficient fund.");
				}

				ArrayAdapter<String> adap = new ArrayAdapter<String>(getActivity(), R.layout.textview, alist);
				lv.setAdapter(adap);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						if (!alist1.isEmpty()) {
							String amts [] = alist1.get(arg2).split("[@]");
							if(amts.length==2)
							{
								// For example, with ratinfo[3] "U", "100 U" becomes "100" and "2.5
								// USD" becomes "2.5". These values and the header fields go into
								// MOBILE_RECHG_RATE, and the summary screen opens with the built
								// URL.
								String amttosend = amts[0].replace(ratinfo[3]," ").trim();
								String price = amts[1].replace("USD", " ").trim();

								String url = String.format(LinphoneUtils.MOBILE_RECHG_RATE, getUser() , getPass(),amttosend, ratinfo[3],ratinfo[0],ratinfo[2],ratinfo[1],price);
								displayRechargeSummary(amts[0],ratinfo[0],ratinfo[1],amts[1],url);
							}
							else
							{
								LinphoneUtils.Toast(getActivity(),"Rete plan not valid");
							}

						}
					}
				});
				contentPlaceHolder.removeAllViews();
				contentPlaceHolder.addView(view);
			}
		}

		/**
		 * Shows the chosen plan's label, number, provider and price. Recharge sends the prepared
		 * URL as a RECHARGE_CHECK task, and Cancel returns to the dialer.
		 */
		protected void displayRechargeSummary(final String amt, String no, String provider, String amtusd,String url) {
			final LayoutInflater inflate = getActivity().getLayoutInflater();
			final View view = inflate.inflate(R.layout.myaccounts, null);
			view.findViewById(R.id.rateplans).setVisibility(View.VISIBLE);	
			view.findViewById(R.id.rchgbuntlayout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.textView13).setVisibility(View.GONE);
			view.findViewById(R.id.ratelist).setVisibility(View.GONE);
			TextView tv1 = (TextView)view.findViewById(R.id.provider);
			TextView tv2 = (TextView)view.findViewById(R.id.code);
			TextView tv3 = (TextView)view.findViewById(R.id.number);
			tv3.setVisibility(View.VISIBLE);
			TextView tv4 = (TextView)view.findViewById(R.id.rchg_amt);
			tv4.setVisibility(View.VISIBLE);
			Button rechargeButton = (Button) view.findViewById(R.id.rchg);
			Button cancelButton = (Button) view.findViewById(R.id.cancel);
			tv1.setText(provider);
			tv2.setText(no);
			tv3.setText(amt);
			tv3.setVisibility(View.VISIBLE);

			tv4.setText(amtusd);
			tv4.setVisibility(View.VISIBLE);

			rechargeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
						new FetchParseDataTask(RECHARGE_CHECK).execute(url);
					}else{
						LinphoneUtils.Toast(getActivity(), "No Connection Available");
					}	

				}
			});	
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The isInstanciated check guards only applyConfigChangesIfNeeded. The next
					// line calls instance() either way.
					if(LinphoneActivity.isInstanciated())
						LinphoneActivity.instance().applyConfigChangesIfNeeded();
					LinphoneActivity.instance().setAddressAndGoToDialer("");
				}
			});

			contentPlaceHolder.removeAllViews();
			contentPlaceHolder.addView(view);
		}

		/**
		 * A "CallerID not found" reply with a message after "@@" asks the user. Accept sends
		 * create_url as another Credit Express task and leaves at once, and Decline just leaves.
		 * Any other reply is shown as a toast.
		 */
		private void performcreditexpress(String result) {
			if(result.contains("CallerID not found")){
				String str[] = result.split("@@");
				if(str.length > 1){
					final AlertDialog.Builder build = new AlertDialog.Builder(getActivity()).setTitle("Message").setMessage(str[1]);
					build.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String url = create_url;
							if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
								new FetchParseDataTask(DISPLAY_CREDIT_EXPRESS).execute(url);
								// setSettings runs right after execute, so the screen is replaced
								// before the reply comes. That reply is then shown through
								// LinphoneActivity.instance() in the else branch below.
								LinphoneActivity.instance().setSettings("");
							}else{
								LinphoneUtils.Toast(getActivity(), "No Connection Available");
							}
						}
					});
					build.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LinphoneActivity.instance().setSettings("");
						}
					});
					build.show();
				}else{
					// With no "@@" part, the whole reply is shown and the user is sent on without
					// a prompt.
					LinphoneUtils.Toast(getActivity(), str[0]);
					LinphoneActivity.instance().setSettings("");
				}
			}else {
				// The reply to a caller id already known, or to Accept, which has already replaced
				// this screen: the main screen shows it either way.
				String str[] = result.split("@@");
				// For example, "OK@@Credit added" shows "Credit added", and a reply without "@@"
				// is shown whole.
				if(str.length > 1)
					LinphoneUtils.Toast(LinphoneActivity.instance(), str[1]);
				else
					LinphoneUtils.Toast(LinphoneActivity.instance(), str[0]);
			}
		}

		/**
		 * OK always goes to the dialer. isNo adds a Cancel button that only closes the dialog.
		 */
		void showDialog(String title, String msg, boolean isNo){
			AlertDialog.Builder build = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LinphoneActivity.instance().setAddressAndGoToDialer("");
				}
			});
			if(isNo){
				build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}
			build.show();
		}

		private void displayCreditHistory(String result) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.myaccount, null);
			ListView lv = (ListView) view.findViewById(R.id.account);

			String[] str = result.split("#");
			ArrayList<String> alist = new ArrayList<String>();
			if(str.length != 0){
				// The last '#' piece is always left out. For example, "a#b#c" lists a and b.
				// Because String.split drops trailing empty strings, "a#b#" lists only a. The
				// other list screens below parse the same way.
				for(int i = 0; i<(str.length-1) ; i++){
					alist.add(str[i]);
				}
			}
			// MyArrayAdapter is given a task name that it receives through setTask. Each list
			// screen passes its own name.
			MyArrayAdapter adap = new MyArrayAdapter(getActivity(), R.layout.callhistory, alist);
			adap.setTask("Credit");
			lv.setAdapter(adap);
			contentPlaceHolder.removeAllViews();  
			contentPlaceHolder.addView(view); 
		}

		private void displaySimCard(String result) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.myaccount, null);
			ListView lv = (ListView) view.findViewById(R.id.account);

			String[] str = result.split("#");
			ArrayList<String> alist = new ArrayList<String>();
			if(str.length != 0){
				for(int i = 0; i<(str.length-1) ; i++){
					alist.add(str[i]);
				}
			}
			MyArrayAdapter adap = new MyArrayAdapter(getActivity(), R.layout.callhistory, alist);
			adap.setTask("SimCard");
			lv.setAdapter(adap);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each SIM card entry is ';'-separated, and its second field is sent to
					// request the phones for that package.
					String url = String.format(LinphoneUtils.get_phone_by_package, getUser(), getPass(), alist.get(position).split(";")[1]);
					if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
						new FetchParseDataTask(get_phone_by_package).execute(url);
					}else{
						LinphoneUtils.Toast(getActivity(), "No Connection Available");
					}	
				}
			});
			contentPlaceHolder.removeAllViews();  
			contentPlaceHolder.addView(view); 
		}
		/**
		 * Lists the phones for a package. Tapping one opens an address form whose Buy button sends
		 * the entry's first two ';' fields plus the address as a purchase.
		 */
		public void showPackageWithPhone(String result){
			View view = getActivity().getLayoutInflater().inflate(R.layout.myaccount, null);
			ListView lv = (ListView) view.findViewById(R.id.account);

			String[] str = result.split("#");
			ArrayList<String> alist = new ArrayList<String>();
			if(str.length != 0){
				for(int i = 0; i<(str.length-1) ; i++){
					alist.add(str[i]);
				}
			}
			MyArrayAdapter adap = new MyArrayAdapter(getActivity(), R.layout.callhistory, alist);
			adap.setTask("PackageWithPhone");
			lv.setAdapter(adap);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final View v1 = getActivity().getLayoutInflater().inflate(R.layout.sim_card_details, null);
					v1.findViewById(R.id.Buy_btn).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Buy requires all four address fields to be non-empty (untrimmed).
							// Otherwise it shows one toast and sends nothing.
							if((((EditText)v1.findViewById(R.id.address_et)).getText().toString().length()>0) && (((EditText)v1.findViewById(R.id.city_et)).getText().toString().length()>0) &&(((EditText)v1.findViewById(R.id.state_et)).getText().toString().length()>0) &&(((EditText)v1.findViewById(R.id.zip_et)).getText().toString().length()>0) ){
								String url = String.format(LinphoneUtils.PURCHASE_SIM_CARD, getUser(), getPass(), alist.get(position).split(";")[0],alist.get(position).split(";")[1],((EditText)v1.findViewById(R.id.address_et)).getText().toString(),((EditText)v1.findViewById(R.id.city_et)).getText().toString(),((EditText)v1.findViewById(R.id.state_et)).getText().toString(),((EditText)v1.findViewById(R.id.zip_et)).getText().toString());
								if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
									new FetchParseDataTask(DISPLAY_SIM_CARD_ITEM).execute(url);
								}else{
									LinphoneUtils.Toast(getActivity(), "No Connection Available");
								}	
							}else{
								LinphoneUtils.Toast(getActivity(), "Please fill the all fields.");
							}
						}
					});
					v1.findViewById(R.id.Cancel_btn).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LinphoneActivity.instance().setAddressAndGoToDialer("");
						}
					});
					contentPlaceHolder.removeAllViews();
					contentPlaceHolder.addView(v1);
				}
			});
			contentPlaceHolder.removeAllViews();  
			contentPlaceHolder.addView(view); 
		}
		public void displaySimCardHistory(String result) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.myaccount, null);
			ListView lv = (ListView) view.findViewById(R.id.account);
			String[] str = result.split("#");
			ArrayList<String> alist = new ArrayList<String>();
			if(str.length != 0){
				for(int i = 0; i<(str.length-1) ; i++){
					alist.add(str[i]);
				}
			}
			MyArrayAdapter adap = new MyArrayAdapter(getActivity(), R.layout.callhistory, alist);
			adap.setTask("Sim_card_history");
			lv.setAdapter(adap);
			contentPlaceHolder.removeAllViews();  
			contentPlaceHolder.addView(view);  			}

		public void displayCallForwording(String result) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.call_forwording, null);
			// The exact reply "No DID" shows only Buy. Any other reply is taken as the
			// '#'-separated list of owned numbers and also shows Update and Release, which both
			// list that same reply.
			if(result.equals("No DID")){
				view.findViewById(R.id.buy_did).setVisibility(View.VISIBLE);
				view.findViewById(R.id.update_did).setVisibility(View.GONE);
				view.findViewById(R.id.release_did).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.buy_did).setVisibility(View.VISIBLE);
				view.findViewById(R.id.update_did).setVisibility(View.VISIBLE);
				view.findViewById(R.id.release_did).setVisibility(View.VISIBLE);
			}

			view.findViewById(R.id.buy_did).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Buy starts the chain country list, then available numbers, then a
					// destination form, then purchase, each step a new task.
					String url = String.format(LinphoneUtils.BUY_DID_COUNTRY, getUser(), getPass());
					if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
						new FetchParseDataTask(DISPLAY_GET_COUNTY).execute(url);
					}else{
						LinphoneUtils.Toast(getActivity(), "No Connection Available");
					}	
				}
			});
			view.findViewById(R.id.update_did).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final View view = getActivity().getLayoutInflater().inflate(R.layout.display_did_countries, null);
					((TextView)view.findViewById(R.id.head)).setText("Select Virtual Phone Number");
					ListView lv = (ListView) view.findViewById(R.id.account);
					String[] str = result.split("#");
					final ArrayList<String> alist = new ArrayList<String>();
					if(str.length != 0){
						for(int i = 0; i<(str.length-1) ; i++){
							alist.add(str[i]);
						}
					}
					MyArrayAdapter adap = new MyArrayAdapter(getActivity(), R.layout.callhistory, alist);
					adap.setTask("Update_did");
					lv.setAdapter(adap);
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The picked number is saved in the static didNumber before the
							// request. The update and delete requests on the next screen use it
							// instead of passing it along.
							didNumber = alist.get(position);
							String url = String.format(LinphoneUtils.UPDATE_ASOCIATE_NUMBER, getUser(), getPass(), alist.get(position));
							if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
								new FetchParseDataTask(UPDATE_ASOCIATE_NUMBER).execute(url);
							}else{
								LinphoneUtils.Toast(getActivity(), "No Connection Available");
							}
						}
					});
					contentPlaceHolder.removeAllViews();
					contentPlaceHolder.addView(view);

				}
			});

			// Release lists the same numbers with the same adapter name as Update, but tapping one
			// sends RELEASE_DID at once, with no confirmation.
			view.findViewById(R.id.release_did).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final View view = getActivity().getLayoutInflater().inflate(R.layout.display_did_countries, null);
					((TextView)view.findViewById(R.id.head)).setText("Select Virtual Phone Number");
					ListView lv = (ListView) view.findViewById(R.id.account);
					String[] str = result.split("#");
					final ArrayList<String> alist = new ArrayList<String>();
					if(str.length != 0){
						for(int i = 0; i<(str.length-1) ; i++){
							alist.add(str[i]);
						}
					}
					MyArrayAdapter adap = new MyArrayAdapter(getActivity(), R.layout.callhistory, alist);
					adap.setTask("Update_did");
					lv.setAdapter(adap);
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							String url = String.format(LinphoneUtils.RELEASE_DID, getUser(), getPass(), alist.get(position));
							if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
								new FetchParseDataTask(RELEASE_DID).execute(url);
							}else{
								LinphoneUtils.Toast(getActivity(), "No Connection Available");
							}
						}
					}); 

					contentPlaceHolder.removeAllViews();
					contentPlaceHolder.addView(view);
				}
			});

			contentPlaceHolder.removeAllViews();
			contentPlaceHolder.addView(view);
		}


		/**
		 * Lists the reply's destinations, only when there is at least one. Ok adds a new
		 * destination for didNumber with flag "0". A long press offers delete or update of one
		 * destination.
		 */
		public void displayUpdateDID(String result) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.buy_did, null);
			ListView lv = (ListView) view.findViewById(R.id.account);
			String[] str = result.split("#");
			final ArrayList<String> alist = new ArrayList<String>();
			if(str.length != 0){
				for(int i = 0; i<(str.length-1) ; i++){
					alist.add(str[i]);
				}
			}
			if(alist.size()>0){
				lv.setVisibility(View.VISIBLE);
				MyArrayAdapter adap = new MyArrayAdapter(getActivity(), R.layout.callhistory, alist);
				adap.setTask("DIDList");
				lv.setAdapter(adap);
			}
			((Button) view.findViewById(R.id.buy_did)).setText("Ok");
			view.findViewById(R.id.buy_did).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The destination is trimmed both for the blank check and for the value sent.
					if( ((EditText)view.findViewById(R.id.desination_ett)).getText().toString().trim().length()>0){
						String url = String.format(LinphoneUtils.UPDATE_DID_NUMBER, getUser(), getPass(), didNumber, ((EditText)view.findViewById(R.id.desination_ett)).getText().toString().trim(),"0");
						if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
							new FetchParseDataTask(UPDATE_DID_NUMBER).execute(url);
						}else{
							LinphoneUtils.Toast(getActivity(), "No Connection Available");
						}
					}else {
						LinphoneUtils.Toast(getActivity(), "Please enter destination number");
					}
				}
			});

			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View v1,
						final int position, long arg3) {
					final Dialog dialog = new Dialog(getActivity());
					dialog.setContentView(R.layout.dialog);
					dialog.setTitle("Action");
					dialog.show();
					Button declineButton = (Button) dialog.findViewById(R.id.delete);
					declineButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Delete sends the saved didNumber together with the long-pressed
							// destination.
							String url = String.format(LinphoneUtils.DELETE_DID_NUMBER, getUser(), getPass(), didNumber, alist.get(position));
							if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
								new FetchParseDataTask(DELETE_DID_NUMBER).execute(url);
							}else{
								LinphoneUtils.Toast(getActivity(), "No Connection Available");
							}
							dialog.dismiss();
						}
					});
					Button updateButton = (Button) dialog.findViewById(R.id.update);
					updateButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Update swaps in a fresh form showing both the previous and the new
							// destination fields. It sends both with flag "1" under the
							// updateAsociatenumber task code.
							final View view = getActivity().getLayoutInflater().inflate(R.layout.buy_did, null);
							((TextView)view.findViewById(R.id.textView1)).setText("Previous Destination");
							view.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
							view.findViewById(R.id.new_desination_ett).setVisibility(View.VISIBLE);
							((Button)view.findViewById(R.id.buy_did)).setText("Update");
							view.findViewById(R.id.buy_did).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if( ( ((EditText)view.findViewById(R.id.desination_ett)).getText().toString().trim().length()>0) && ( ((EditText)view.findViewById(R.id.new_desination_ett)).getText().toString().trim().length() > 0 ) ){
										String url = String.format(LinphoneUtils.updateAsociatenumber, getUser(), getPass(), didNumber, ((EditText)view.findViewById(R.id.desination_ett)).getText().toString().trim(),((EditText)view.findViewById(R.id.new_desination_ett)).getText().toString().trim(),"1");	
										if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
											new FetchParseDataTask(updateAsociatenumber).execute(url);
										}else{
											LinphoneUtils.Toast(getActivity(), "No Connection Available");
										}
									}else{
										LinphoneUtils.Toast(getActivity(), "Please fill all the fields");
									}
								}
							});
							contentPlaceHolder.removeAllViews();
							contentPlaceHolder.addView(view);
							dialog.dismiss();
						}
					});
					Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// Returning false leaves the long press unconsumed. No plain click listener is
					// set on this list.
					return false;
				}
			});
			contentPlaceHolder.removeAllViews();
			contentPlaceHolder.addView(view);
		}

		/**
		 * The task codes DISPLAY_GET_COUNTY and DISPLAY_GET_DID are the ints of this class, while
		 * the LinphoneUtils members with matching names are URL templates. The same split applies
		 * to UPDATE_DID_NUMBER, DELETE_DID_NUMBER, RELEASE_DID and the other pairs.
		 */
		public void displayDIDCountires(String result) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.display_did_countries, null);
			ListView lv = (ListView) view.findViewById(R.id.account);
			final String[] str = result.split("#");
			final ArrayList<String> alist = new ArrayList<String>();
			if(str.length != 0){
				for(int i = 0; i<(str.length-1) ; i++){
					alist.add(str[i]);
				}
			}
			MyArrayAdapter adap = new MyArrayAdapter(getActivity(), R.layout.callhistory, alist);
			adap.setTask("DIDCountries");
			lv.setAdapter(adap);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view,
						int position, long id) {
					// The second ';' field of a country entry is sent to fetch that country's
					// available numbers.
					String url = String.format(LinphoneUtils.BUY_GET_DID, getUser(), getPass(), alist.get(position).split(";")[1]);	
					if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
						new FetchParseDataTask(DISPLAY_GET_DID).execute(url);
					}else{
						LinphoneUtils.Toast(getActivity(), "No Connection Available");
					}
				}
			});

			contentPlaceHolder.removeAllViews();
			contentPlaceHolder.addView(view);
		}

		public void displayGetDID(String result){
			View view = getActivity().getLayoutInflater().inflate(R.layout.display_did_countries, null);
			((TextView)view.findViewById(R.id.head)).setText("Available DID");
			ListView lv = (ListView) view.findViewById(R.id.account);
			String[] str = result.split("#");
			final ArrayList<String> alist = new ArrayList<String>();
			if(str.length != 0){
				for(int i = 0; i<(str.length-1) ; i++){
					alist.add(str[i]);
				}
			}
			MyArrayAdapter adap = new MyArrayAdapter(getActivity(), R.layout.callhistory, alist);
			adap.setTask("AvailableDID");
			lv.setAdapter(adap);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view,
						int position, long id) {
					// The first ';' field of the tapped entry is the number passed on to the buy
					// form.
					displayBuyDID(alist.get(position).split(";")[0]);
				}
			});
			contentPlaceHolder.removeAllViews();
			contentPlaceHolder.addView(view);
		}

		public void displayBuyDID(final String result){
			View view = getActivity().getLayoutInflater().inflate(R.layout.buy_did, null);
			view.findViewById(R.id.buy_did).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if( ((EditText)view.findViewById(R.id.desination_ett)).getText().toString().trim().length()>0){
						// The number from the previous list, the trimmed destination and the flag
						// "0" fill BUY_BUY_DID.
						String url = String.format(LinphoneUtils.BUY_BUY_DID, getUser(), getPass(), result , ((EditText)view.findViewById(R.id.desination_ett)).getText().toString().trim(),"0");
						if(LinphoneUtils.isHighBandwidthConnection(getActivity())){
							new FetchParseDataTask(DISPLAY_BUY_DID).execute(url);
						}else{
							LinphoneUtils.Toast(getActivity(), "No Connection Available");
						}
					}else{
						LinphoneUtils.Toast(getActivity(), "Please enter destination number");
					}
				}
			});
			contentPlaceHolder.removeAllViews();
			contentPlaceHolder.addView(view);
		}

		private void displayRates(String result) {

			if(result!=null)
			{
				String[] text= result.split("#");
				// A valid reply has exactly three '#' parts: call rates, SMS rates, then the name
				// used in the title. Any other count shows the "Server not Responding!" dialog,
				// and either OK returns to the dialer.
				if (text.length==3)
				{
					new AlertDialog.Builder(getActivity()).setTitle("Rates for "+text[2]).setMessage("Call Rates:"+text[0].replace("$", pound)+
							"\nSMS Rates:"+text[1].replace("$", pound)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									LinphoneActivity.instance().setAddressAndGoToDialer("");     			    }
							}).show();
				}
				else
				{
					new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage("Server not Responding!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							LinphoneActivity.instance().setAddressAndGoToDialer("");     			    }
					}).show();
				}
			}
			else{
				CustomAlertDialog.showAlert(getActivity(), null, null, "Error", "Communication Error", false, "Ok", true, "Back", true, null);
			}
		}

		/**
		 * Shows a hidden country list, a code field and a Check button. Tapping the add icon
		 * reveals the list, picking a row fills the code, and Check sends RATE_CHECK.
		 */
		private void display_rate_checker(String result) {
			final View view = getActivity().getLayoutInflater().inflate(R.layout.myaccounts, null);
			view.findViewById(R.id.ratechecker).setVisibility(View.VISIBLE);
			final ListView lv = (ListView) view.findViewById(R.id.listView1);
			ImageView add = (ImageView) view.findViewById(R.id.addCountry);
			final EditText edit = (EditText) view.findViewById(R.id.editText1);
			Button checkRates = (Button) view.findViewById(R.id.button1);
			lv.setVisibility(View.GONE);
			if(result != null){
				// Each '@' becomes ':' before the split on '#'. For example, "Xland@12#Yland@34"
				// lists "Xland:12" and "Yland:34", and picking the first puts "12" in the field.
				String[] clist = result.replace("@", ":").split("[#]");
				ArrayAdapter<String> adap = new ArrayAdapter<String>(getActivity(),R.layout.textview,clist);
				lv.setAdapter(adap);
			}
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					lv.setVisibility(View.VISIBLE);
				}
			});
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					listText =  (String) arg0.getAdapter().getItem(arg2);
					String id[] = listText.split(":");
					edit.setText(id[1]);
				}
			});
			checkRates.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The URL is built before the emptiness test. The test checks the untrimmed
					// length, while the code sent is trimmed. This path does not check the
					// connection before starting the task.
					String url = String.format(LinphoneUtils.GET_RATES, getUser(), getPass(), edit.getText().toString().trim());
					if(edit.getText().length() != 0){
						new FetchParseDataTask(RATE_CHECK).execute(url);
					}else{
						LinphoneUtils.Toast(getActivity(), "Country code Field cannot be blank");
					}
				}
			});
			contentPlaceHolder.removeAllViews();
			contentPlaceHolder.addView(view);
		}
	}
}
