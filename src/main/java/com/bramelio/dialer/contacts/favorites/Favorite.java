/*
 * Shows the user's favourite contacts, which are stored on a server and reached through URLs that
 * carry the saved username and password from preferences. Each resume starts a list fetch, and
 * `FavouriteContactAdapter` parses the reply into rows. The add button opens `CustomDialogBox`,
 * whose callbacks launch a contact picker; `onActivityResult` then posts the chosen name and
 * number. A row's delete button posts a removal and then fetches the list again.
 * `FetchParseDataTask` runs all of these server calls, and its integer task code picks how the
 * reply is handled, while `Call` handles the call-through request made from a row.
 */
package com.bramelio.dialer.contacts.favorites;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bramelio.dialer.LinphoneManager;
import com.bramelio.dialer.LinphoneUtils;
import com.bramelio.dialer.R;
import com.bramelio.dialer.contacts.BrameLioContactsActivity;
import com.bramelio.dialer.contacts.favorites.utils.Contact;
import com.bramelio.dialer.contacts.favorites.utils.ContactInfo;
import com.bramelio.dialer.contacts.favorites.utils.FavoritesHelper;
import com.bramelio.dialer.utils.CustomDialogBox;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;

public class Favorite extends ListFragment implements CustomDialogBox.DialogCallbackInterface {

	/**
	 * Request codes passed to startActivityForResult by the two dialog callbacks and matched again
	 * in onActivityResult.
	 */
	public static final int SELECT_LOCAL_CONTACT = 0;
	public static final int SELECT_BRAMELIO_CONTACT = 1;

	/**
	 * Created empty in onCreate so that onActivityResult always has an object to notify; it is
	 * only attached to the list view once a task 1 fetch replaces it with a parsed adapter.
	 */
	private FavouriteContactAdapter adapter;
	Button add;
	private ListView contactListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new FavouriteContactAdapter();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain a ListView with android.R.id.list, which ListFragment looks up.
		View view = inflater.inflate(R.layout.favorite, container, false);
		this.contactListView = (ListView) view.findViewById(android.R.id.list);
		add = (Button) view.findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog reports the user's choice back through selectLocalContact or
				// selectBramelioContact on this fragment.
				CustomDialogBox dialogbox = new CustomDialogBox();
				dialogbox.setCallbackListener(Favorite.this);
				dialogbox.show(getFragmentManager(), getTag());
			}
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_LOCAL_CONTACT) {
			if (resultCode == getActivity().RESULT_OK) {
				Uri contactUri = data.getData();

				// The Uri returned by the picker points to a phone data row, because
				// selectLocalContact restricts the picker to Phone.CONTENT_TYPE, so Phone.NUMBER
				// can be read from it.
				String[] projection = { Phone.NUMBER, Contacts.DISPLAY_NAME, Contacts._ID };
				Cursor cursor = getActivity().getContentResolver().query(contactUri, projection, null, null, null);
				cursor.moveToFirst();

				int number_column = cursor.getColumnIndex(Phone.NUMBER);
				int name_column = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
				String number = cursor.getString(number_column);
				String name = cursor.getString(name_column);
				// The name is URI-encoded because it is placed into a URL, and the number keeps
				// digits only, so "+44 20 7946" becomes "44207946" and the leading plus is lost.
				name = Uri.encode(name);
				number = number.replaceAll("[^0-9]", "");// added for validation purpose
				number = number.replace(" ", "");
				System.out.println("the adding number is " + number);
				cursor.close();

				// FAVOURITE_ADD takes user, password, name and number in that order; task 2 only
				// shows the server's reply, and the list itself is refreshed by the fetch that
				// onResume starts.
				String url = String.format(LinphoneUtils.FAVOURITE_ADD, getUser(), getPass(), name, number);

				if (LinphoneUtils.isHighBandwidthConnection(getActivity())) {
					new FetchParseDataTask(2).execute(url);
				} else {
					LinphoneUtils.Toast(getActivity(), "No Connection Available");
				}
			}
		} else if (requestCode == SELECT_BRAMELIO_CONTACT) {
			if (resultCode == getActivity().RESULT_OK) {
				// The contacts activity returns its choice in the "name" and "number" extras,
				// which are cleaned the same way as a local pick.
				String name = data.getStringExtra("name");
				String number = data.getStringExtra("number");
				name = Uri.encode(name);
				number = number.replaceAll("[^0-9]", "");// added for validation purpose
				number = number.replace(" ", "");
				String url = String.format(LinphoneUtils.FAVOURITE_ADD, getUser(), getPass(), name, number);
				if (LinphoneUtils.isHighBandwidthConnection(getActivity())) {
					new FetchParseDataTask(2).execute(url);
				} else {
					LinphoneUtils.Toast(getActivity(), "No Connection Available");
				}
			}
		}
		// This runs for every request code and result code, including a cancelled pick.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Credentials are URI-encoded because each server URL embeds them as query values.
	 */
	private String getUser() {
		return Uri.encode(LinphoneUtils.getPrefText(getActivity(), R.string.pref_name_key));
	}

	private String getPass() {
		return Uri.encode(LinphoneUtils.getPrefText(getActivity(), R.string.pref_passwd_key));
	}

	@Override
	public void onResume() {
		// Runs on every resume, including the return from a contact picker, so the list is fetched
		// again each time the fragment comes back.
		String url = String.format(LinphoneUtils.FAVOURITE_LIST, getUser(), getPass());

		if (LinphoneUtils.isHighBandwidthConnection(getActivity())) {
			new FetchParseDataTask(1).execute(url);
		} else {
			LinphoneUtils.Toast(getActivity(), "No Connection Available");
		}
		super.onResume();
	}

	@Override
	public void selectLocalContact() {
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
		pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
		startActivityForResult(pickContactIntent, SELECT_LOCAL_CONTACT);
	}

	@Override
	public void selectBramelioContact() {
		startActivityForResult(new Intent(getActivity(), BrameLioContactsActivity.class), SELECT_BRAMELIO_CONTACT);
	}

	/**
	 * Task codes: 1 fetches the list and installs a new adapter, 2 adds a favourite and shows the
	 * reply, and 3 deletes a favourite, shows the reply and then starts a task 1 fetch.
	 */
	public class FetchParseDataTask extends AsyncTask<String, String, String> {
		private String listText;
		ProgressDialog pb;
		ArrayList<HashMap<String, String>> hlist = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hmap = null;
		int task;

		public FetchParseDataTask(int task) {
			this.task = task;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog cannot be cancelled, so the screen stays blocked until
			// onPostExecute dismisses it.
			pb = new ProgressDialog(getActivity());
			pb.show();
			pb.setCancelable(false);
			pb.setContentView(new ProgressBar(getActivity()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected String doInBackground(String... params) {
			return LinphoneUtils.getResponseString(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Returns early when the fragment is no longer attached, because everything below
			// needs the activity.
			if (getActivity() == null) {
				return;
			}
			pb.dismiss();
			super.onPostExecute(result);
			if (result != null) {
				if (task == 1) {
					adapter = new FavouriteContactAdapter(getActivity(), result);
					contactListView.setAdapter(adapter);
				} else if (task == 2) {
					System.out.println("the result issss " + result);
					// Only the text after the first '@' is shown, so a reply of "OK@Favourite
					// added" produces the toast "Favourite added".
					if (result.contains("@"))
						LinphoneUtils.Toast(getActivity(), result.split("@")[1]);
					else
						LinphoneUtils.Toast(getActivity(), result);
				} else if (task == 3) {
					LinphoneUtils.Toast(getActivity(), result);
					String url = String.format(LinphoneUtils.FAVOURITE_LIST, getUser(), getPass());
					if (LinphoneUtils.isHighBandwidthConnection(getActivity())) {
						new FetchParseDataTask(1).execute(url);
					} else {
						LinphoneUtils.Toast(getActivity(), "No Connection Available");
					}
				}
			} else {
				LinphoneUtils.Toast(getActivity(), "Server not Responding");
			}
		}
	}

	/**
	 * Asks the server for a call-through number and then dials it with the default dialer.
	 */
	public class Call extends AsyncTask<String, Void, String> {
		ProgressDialog pd;
		Context ctxt;

		public Call(Context ctxt) {
			this.ctxt = ctxt;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("onpre");
			pd = new ProgressDialog(ctxt);
			pd.show();
			pd.setContentView(new ProgressBar(ctxt), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println("doin");
			return LinphoneUtils.getResponseString(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// A reply of "SUCCESS@15550100" dials "15550100". "SUCCESS@0" or any status other than
			// SUCCESS shows the country warning. A reply with '@' that does not split into exactly
			// two parts shows nothing, and a reply without '@' is shown as it is.
			if (result != null && result.contains("@")) {
				String[] dat = result.split("[@]");
				if (dat.length == 2) {
					if (!dat[1].trim().equals("0") && dat[0].trim().equalsIgnoreCase("SUCCESS")) {
						System.out.println("success");
						ctxt.startActivity(LinphoneUtils.callfromDefaultDialer(ctxt, dat[1]));
					} else {
						LinphoneUtils.Toast(ctxt, "Invalid Country name." + "Please correct your Country name");
					}
				}
			} else if (result != null) {
				LinphoneUtils.Toast(ctxt, result);
			} else {
				Toast.makeText(ctxt, "Server not responding", Toast.LENGTH_LONG).show();
			}
		}
	}

	public class FavouriteContactAdapter extends BaseAdapter {

		/**
		 * Working fields for loading one row's photo; they are overwritten on each getView call.
		 */
		private InputStream is = null;

		private Uri uri = null;

		private Context context;
		String numberValue, text;
		Favorite fv;

		private Bitmap mNoPictureBitmap;
		private String mNoName;

		private ArrayList<Contact> contactList;
		private FavoritesHelper helper;

		public FavouriteContactAdapter() {
		}

		/**
		 * The context has to be set before parsing, because each ContactInfo is built with it to
		 * find the photo Uri for a number.
		 */
		public FavouriteContactAdapter(Context context, String result) {
			this.context = context;
			mNoPictureBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_picture_180_holo_light);
			getDataFromDataBase(result);
			mNoName = "(Unknown)";
		}

		/** Parses the server response: entries separated by '#', fields "id;name;number" separated by ';'. */
		private void getDataFromDataBase(String result) {

			contactList = new ArrayList<Contact>();
			System.out.println("the result issss " + result);

			// The loop stops at length - 2, so the last '#' piece is never read:
			// "5;Ann;123#6;Bob;456#end" yields Ann (id 5) and Bob (id 6), and "end" is skipped.
			// Spaces are removed from the id before parsing, so " 5" becomes 5.
			String[] contactlist = result.split("#");

			int length = contactlist.length;
			System.out.println("the lenght is " + length);
			String contact_number, contact_name;
			Long contact_id;
			for (int i = 0; length - 2 >= i; i++) {
				contact_number = contactlist[i].split(";")[2];
				System.out.println("number " + contact_number);
				contact_name = contactlist[i].split(";")[1];
				System.out.println("name " + contact_name);
				contact_id = Long.parseLong((contactlist[i].split(";")[0]).replace(" ", ""));
				System.out.println("id " + contact_id);

				ContactInfo contactInfo = new ContactInfo(contact_number, context);
				contactList.add(new Contact(contact_name, contact_number, contactInfo.getPhotoUri(), contact_id));
			}
		}

		@Override
		public int getCount() {
			return contactList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is returned, not the server id; the server id is kept in each
			// Contact and used for deletion.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The listeners are set again on every getView call, so a recycled row acts on the
			// position it currently shows and not on the one it was first built for.
			final int pos = position;

			try {
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(parent.getContext());
					convertView = inflater.inflate(R.layout.favorite_single_row, parent, false);
				}

				TextView name = (TextView) convertView.findViewById(R.id.fav_name);
				TextView number = (TextView) convertView.findViewById(R.id.fav_num);
				ImageView image = (ImageView) convertView.findViewById(R.id.fav_img);
				ImageButton favourite_call = (ImageButton) convertView.findViewById(R.id.fav_imb);
				ImageButton favourite_delete = (ImageButton) convertView.findViewById(R.id.fav_del);

				favourite_call.setTag(position);
				favourite_call.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Stored so that onWrongDestinationAddress can name the number if placing
						// the call fails.
						numberValue = contactList.get(pos).getNumber();
						try {
							// When this call returns true, the tap does nothing more.
							if (!LinphoneManager
								.getInstance()
								.acceptCallIfIncomingPending()) {
								if (contactList.get(pos).getNumber()!= null) {
								    	// The "Call" preference defaults to "sip". The value
								    	// "callthrough" sends the number (spaces removed), user
								    	// and password to CALL_THROUGH through the Call task; any
								    	// other value places a SIP call with the contact's number
								    	// and name.
								    	if(LinphoneUtils.getSP(context).getString("Call", "sip").equals("callthrough")){
								    		String url = String.format(LinphoneUtils.CALL_THROUGH, contactList.get(pos).getNumber().
								    				replace(" ", ""), getUser(),getPass());
									    	new Call(context).execute(url);
								    	}
								    	else{
											LinphoneManager.getInstance().newOutgoingCall(contactList.get(pos).getNumber(),contactList.get(pos).getName());
								    	}
								} else if (context
									.getResources()
									.getBoolean(R.bool.call_last_log_if_adress_is_empty)) {
									LinphoneCallLog[] logs = LinphoneManager.getLc().getCallLogs();
									LinphoneCallLog log = null;
									for (LinphoneCallLog l : logs) {
										if (l.getDirection() == CallDirection.Outgoing) {
											log = l;
											break;
										}
									}
									if (log != null) {
										LinphoneProxyConfig lpc = LinphoneManager.getLc().getDefaultProxyConfig();
										if (lpc != null) {
											if (log
												.getTo()
												.getDomain()
												.equals(lpc.getDomain())) {

											}
										}
									}
								}
							}
						} catch (LinphoneCoreException e) {
							// A LinphoneCoreException ends the current call and shows a warning
							// that names the tapped number.
							LinphoneManager.getInstance().terminateCall();
							onWrongDestinationAddress();
						}
					}
				});

				favourite_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The negative button is labelled "Yes" and runs the delete, while the
						// positive button labelled "No" only dismisses the dialog. The delete
						// sends the contact's server id, and task 3 then fetches the list again.
						new AlertDialog.Builder(context).setTitle("Confirm").setMessage("Are you sure you want to delete?").setNegativeButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String url = String.format(LinphoneUtils.FAVOURITE_DELETE, getUser(), getPass(), contactList.get(pos).getId());
								if (LinphoneUtils.isHighBandwidthConnection(context)) {
									new FetchParseDataTask(3).execute(url);
								} else {
									LinphoneUtils.Toast(context, "No Connection Available");
								}
							}
						}).setPositiveButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
					}
				});

				String contact_name = contactList.get(position).getName();
				String contact_number = contactList.get(position).getNumber();
				uri = contactList.get(position).getPhotoUri();

				// set name
				if (contact_name == null) {
					name.setText(mNoName);
				} else {
					name.setText(contact_name);
				}

				// set number
				if (contact_number == null) throw new Exception();
				number.setText(contact_number);

				// set image

				if (uri != null) {
					// The photo is scaled to the placeholder's width and height so every row image
					// has the same size. A missing file falls back to the placeholder, and so does
					// a failed decode: decodeStream then returns null and scaling it throws
					// NullPointerException.
					try {
						is = context.getContentResolver().openInputStream(uri);
						int height = mNoPictureBitmap.getHeight();
						int width = mNoPictureBitmap.getWidth();
						image.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), width, height, false));
					} catch (FileNotFoundException e) {
						image.setImageBitmap(mNoPictureBitmap);
					} catch (NullPointerException e) {
						image.setImageBitmap(mNoPictureBitmap);
					} finally {
						// The stream is closed whether or not decoding succeeded; an IOException
						// from close is caught by the outer catch.
						if (is != null) is.close();
					}
				} else {
					image.setImageBitmap(mNoPictureBitmap);
				}

			} catch (Exception e) {
				Log.e(FavouriteContactAdapter.class.getSimpleName(), "No number found", e);
			}
			return convertView;
		}

		public void onWrongDestinationAddress() {
			// Fills warning_wrong_destination_address with the number from the most recently
			// tapped call button.
			Toast.makeText(context, String.format(context.getString(R.string.warning_wrong_destination_address), numberValue), Toast.LENGTH_LONG).show();
		}
	}
}
