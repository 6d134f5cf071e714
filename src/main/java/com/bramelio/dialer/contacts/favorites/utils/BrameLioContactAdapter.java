/*
 * List adapter for contacts held on the server, showing name, number and email in each row with
 * edit and delete icons. Delete asks for confirmation, builds a request URL from the saved login
 * preferences and the row's server ID, shows a blocking progress dialog, remembers the row and
 * runs FetchFromURL with this adapter as callback. onRequestCompleted then closes the dialog and,
 * on a non-null result, removes the remembered row and redraws the list. Edit passes a copy of the
 * row to the hosting activity in UPDATE_CONTACT mode. The context must be a
 * BrameLioContactsActivity because the constructor casts it.
 */
package com.bramelio.dialer.contacts.favorites.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramelio.dialer.LinphoneUtils;
import com.bramelio.dialer.R;
import com.bramelio.dialer.contacts.BrameLioContactsActivity;
import com.bramelio.dialer.utils.FetchFromURL;

import java.util.ArrayList;

public class BrameLioContactAdapter extends BaseAdapter implements
		FetchFromURL.FetchFromUrlCallbackInterface {

	private ArrayList<BrameLioContact> contactList;
	private Context context;
	private BrameLioContactsActivity brameLioContactsActivity;
	private ProgressDialog progressDialog;
	/**
	 * Row to drop when the delete reply arrives; only one is held, so a second delete started
	 * before the first reply replaces it.
	 */
	private BrameLioContact deletedContact;

	public BrameLioContactAdapter(Context context,
			ArrayList<BrameLioContact> contactList) {
		this.contactList = contactList;
		this.context = context;
		brameLioContactsActivity = (BrameLioContactsActivity) context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (contactList == null) {
			this.contactList = new ArrayList<BrameLioContact>();
		}
		// One non-cancelable dialog is reused for every request and stays up until
		// onRequestCompleted dismisses it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setTitle("Wait");
		progressDialog.setIndeterminate(true);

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
		// The ID is the list position, not the contact's own ID.
		return position;
	}

	private String getUser() {
		return LinphoneUtils.getPrefText(context, R.string.pref_name_key);
	}

	private String getPass() {
		return LinphoneUtils.getPrefText(context, R.string.pref_passwd_key);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.bramelio_contact_cell,
					null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.eag_name);
		TextView number = (TextView) convertView.findViewById(R.id.eag_num);
		TextView email = (TextView) convertView.findViewById(R.id.eag_email);
		ImageView edit = (ImageView) convertView.findViewById(R.id.eag_edit);
		ImageView delete = (ImageView) convertView.findViewById(R.id.eag_del);

		name.setText(contactList.get(position).getName());
		number.setText(contactList.get(position).getNumber());
		email.setText(contactList.get(position).getEmail());
		// Listeners are set again on every getView call so that a recycled row acts on its current
		// position.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// "Yes" sits on the negative button and "No" on the positive, so the delete runs
				// from the negative slot.
				new AlertDialog.Builder(context)
						.setTitle("Confirm")
						.setMessage("Are you sure you want to delete?")
						.setNegativeButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Each value is Uri-encoded so characters such as '&' or
										// spaces in the login or ID cannot split the query string.
										String url = "https://api.dialer.example/api/ebook-delete.php?key=YOUR_API_KEY&username="
												+ Uri.encode(getUser())
												+ "&passwd="
												+ Uri.encode(getPass())
												+ "&id="
												+ Uri.encode(contactList.get(position)
														.getServerID());
										progressDialog
												.setMessage("Wait while deleting Contact...");
										progressDialog.show();
										FetchFromURL deleteContact = new FetchFromURL(
												BrameLioContactAdapter.this,
												BrameLioContactsActivity.DELETE_CONTACT);
										// The contact is stored before execute so the callback
										// knows which row to remove.
										deletedContact = contactList.get(position);
										deleteContact.execute(url);

									}
								})
						.setPositiveButton("No",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).create().show();

			}
		});
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new BrameLioContact built from the row's fields goes to the fragment, so edits
				// there do not touch the listed object.
				brameLioContactsActivity
						.loadAddBramelioContactFragment(
								new BrameLioContact(contactList.get(position)
										.getFirstName(), contactList
										.get(position).getLastName(),
										contactList.get(position).getNumber(),
										contactList.get(position)
												.getPhotoUri(), contactList
												.get(position).getId(),
										contactList.get(position).getEmail(),
										contactList.get(position)
												.getServerID()),
								BrameLioContactsActivity.UPDATE_CONTACT);
			}
		});

		return convertView;
	}

	@Override
	public void onRequestCompleted(String result, int requestType) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// On a null result the dialog still closes, but the list stays as it is and no toast
		// appears.
		if (result != null) {
			switch (requestType) {

			case BrameLioContactsActivity.UPDATE_CONTACT:
				showTips("Contact updated Successfully");
				break;
			case BrameLioContactsActivity.DELETE_CONTACT:
				// ArrayList.remove(Object) drops the first element equal to the stored contact.
				contactList.remove(deletedContact);
				notifyDataSetChanged();
				// The server's reply text is shown to the user as is.
				showTips(result);

				break;
			}
		}
	}

	private void showTips(final String text) {
		// The Handler binds to the calling thread's looper, and the toast is posted to run on it.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

			}
		});
	}

}
